package com.lordanor.leaperkim.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lordanor.leaperkim.service.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the part of the Android system that Robolectric leaves out: bindService hands
 * MainActivity a running BluetoothLeService, as the system does on a device.
 */
public final class SystemHost {
    private SystemHost() {
    }

    public static BluetoothLeService bindBluetoothLeService() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
        return service;
    }
}
