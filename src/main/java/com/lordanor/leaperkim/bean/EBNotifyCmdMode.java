/*
 * Carries one public boolean flag, set at construction and writable afterwards.
 */
package com.lordanor.leaperkim.bean;

public class EBNotifyCmdMode {
    public boolean strCmdMode;

    public EBNotifyCmdMode(boolean strCmdMode) {
        this.strCmdMode = strCmdMode;
    }
}
