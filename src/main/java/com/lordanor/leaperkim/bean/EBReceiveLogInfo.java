/*
 * Pairs a list of LogItemInfo with a boolean mode flag. The one-argument constructor leaves the
 * flag false, and the two-argument constructor sets it explicitly. The list is held by reference,
 * so changes made by its sender show through getLogItemInfos.
 */
package com.lordanor.leaperkim.bean;

import java.util.List;

public class EBReceiveLogInfo {
    private List<LogItemInfo> logItemInfos;

    private boolean logMode33 = false;

    public boolean isLogMode33() {
        return logMode33;
    }

    public void setLogMode33(boolean isMode33) {
        logMode33 = isMode33;
    }

    public EBReceiveLogInfo(List<LogItemInfo> logInfos) {
        logItemInfos = logInfos;
        logMode33 = false;
    }

    public EBReceiveLogInfo(List<LogItemInfo> logInfos, boolean mode33) {
        logItemInfos = logInfos;
        logMode33 = mode33;
    }

    public List<LogItemInfo> getLogItemInfos() {
        return logItemInfos;
    }

    public void setLogItemInfos(List<LogItemInfo> logItemInfos) {
        this.logItemInfos = logItemInfos;
    }
}
