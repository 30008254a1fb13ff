package com.lordanor.leaperkim.bean;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the device list: the device and the RSSI of its first sighting.
 */
public class BlueDeviceInfo {
    private BluetoothDevice bluetoothDevice;
    private int rssi;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
