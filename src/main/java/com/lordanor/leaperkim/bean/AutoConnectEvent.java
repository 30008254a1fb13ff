/*
 * Carries one integer status that is set at construction and can only be read afterwards.
 */
package com.lordanor.leaperkim.bean;

public class AutoConnectEvent {
    private int status;
    public AutoConnectEvent(int status) {
        this.status = status;
    }

    public int getStatus(){
        return status;
    }
}
