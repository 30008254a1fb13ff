package com.lordanor.leaperkim.bean;

/**
 * Immutable event; isConnect returns the flag passed to the constructor.
 */
public class ConnectSuccEvent {
    private boolean connect = false;
    public ConnectSuccEvent(boolean connect) {
        this.connect = connect;
    }

    public boolean isConnect(){
        return connect;
    }
}
