/*
 * Records Bluetooth connection state through AppDataManager: reset stores true, navigationState
 * stores false, and removeDevices deletes both the connection flag and the last connected device
 * address.
 */
package com.lordanor.leaperkim.utils;

public class AppStateSaveUtil {

    public static void reset() {
        AppDataManager.getInstance().setData(AppDataManager.KEY.BLUETOOTH_IS_CONNECTED, true);
    }
    public static void navigationState() {
        AppDataManager.getInstance().setData(AppDataManager.KEY.BLUETOOTH_IS_CONNECTED, false);
    }


    public static void removeDevices() {
        // The flag is set to true and then removed straight away, so once this method finishes the
        // key is absent.
        reset();
        AppDataManager.getInstance().remove(AppDataManager.KEY.BLUETOOTH_IS_CONNECTED);
        AppDataManager.getInstance().remove(AppDataManager.KEY.LAST_CONNECTED_DEVICES_ADDRESSS);

    }

}
