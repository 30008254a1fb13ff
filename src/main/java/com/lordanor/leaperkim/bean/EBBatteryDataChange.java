/*
 * Carries one BatteryGroupBean in a public field that any holder can reassign.
 */
package com.lordanor.leaperkim.bean;

public class EBBatteryDataChange {
    public BatteryGroupBean batteryGroupBean;

    public EBBatteryDataChange(BatteryGroupBean batteryGroupBean) {
        this.batteryGroupBean = batteryGroupBean;
    }
}
