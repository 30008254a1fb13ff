/*
 * Carries one ControlSettingData in a public field. The object is shared by reference, not copied.
 */
package com.lordanor.leaperkim.bean;

public class EBReceiveControlData {
    public ControlSettingData controlSettingData;

    public EBReceiveControlData(ControlSettingData controlSettingData) {
        this.controlSettingData = controlSettingData;
    }
}
