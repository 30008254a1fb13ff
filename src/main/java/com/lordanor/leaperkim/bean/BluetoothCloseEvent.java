package com.lordanor.leaperkim.bean;

/**
 * Carries no fields; receivers act on the event type alone.
 */
public class BluetoothCloseEvent {

    public BluetoothCloseEvent() {

    }
}
