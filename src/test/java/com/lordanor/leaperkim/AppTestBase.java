package com.lordanor.leaperkim;

import com.lordanor.leaperkim.stubs.SystemHost;
import com.lordanor.leaperkim.utils.AppDataManager;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.CarDataManager;
import com.lordanor.leaperkim.utils.SharePrefsManager;
import com.lordanor.leaperkim.utils.UnitManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives every test a new application but keeps static fields: the app's singletons
 * are dropped here, as a new process would start without them, and the service is bound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void newProcess() throws Exception {
        setStatic(BtManager.class, "mInstance", null);
        setStatic(AppDataManager.class, "instance", null);
        setStatic(CarDataManager.class, "mInstance", null);
        setStatic(UnitManager.class, "mInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) getStatic(SharePrefsManager.class, "map")).clear();
        SystemHost.bindBluetoothLeService();
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
