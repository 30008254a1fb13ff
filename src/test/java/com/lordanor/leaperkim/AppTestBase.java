package com.lordanor.leaperkim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.lordanor.leaperkim.home.MainActivity;
import com.lordanor.leaperkim.stubs.SystemHost;
import com.lordanor.leaperkim.stubs.WebStub;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.utils.AppDataManager;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.CarDataManager;
import com.lordanor.leaperkim.utils.SharePrefsManager;
import com.lordanor.leaperkim.utils.UnitManager;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives every test a new application but keeps static fields and threads: the app's
 * singletons and RxJava's threads are dropped here, as a new process would start without them,
 * and the service is bound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void newProcess() throws Exception {
        setStatic(BtManager.class, "mInstance", null);
        setStatic(AppDataManager.class, "instance", null);
        setStatic(CarDataManager.class, "mInstance", null);
        setStatic(UnitManager.class, "mInstance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) getStatic(SharePrefsManager.class, "map")).clear();
        // The last test's ride timers would otherwise tick into the new BtManager.
        Schedulers.shutdown();
        Schedulers.start();
        SystemHost.bindBluetoothLeService();
        WebStub.awaitRunning();
    }

    /** Bluetooth on, its permissions granted and the privacy choice made: the Bluetooth screen. */
    protected MainActivity launch() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        SharePrefsManager.with(RuntimeEnvironment.getApplication()).setBool(MainActivity.SP_KEY_AGREED_PRIVACY, true);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        await(() -> CarDataManager.getInstance().getmCarBaseInfoResponse() != null);
        settle();
        return main;
    }

    /** The stand-in wheel most tests ride. */
    protected static WheelStub newWheel() {
        return new WheelStub("LK2001", "00:11:22:33:44:55", -65);
    }

    /** Launches, connects a new wheel in the given mode and forgets what was written so far. */
    protected WheelStub connected(boolean binary) {
        launch();
        WheelStub wheel = newWheel();
        wheel.binary = binary;
        connect(wheel);
        wheel.clearWritten();
        return wheel;
    }

    /**
     * Searches, taps the wheel in the list and lets it send three packages: the app decodes a
     * package when the next one starts and knows the mode from two.
     */
    protected void connect(WheelStub wheel) {
        connect(wheel, 3);
    }

    protected void connect(WheelStub wheel, int packages) {
        main.findViewById(R.id.tv_search).performClick();
        settle();
        wheel.advertise();
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        for (int i = 0; i < packages; i++) {
            wheel.sendPackage();
        }
        settle();
    }

    /** Runs what the main thread and the app's own threads have pending. */
    protected static void settle() {
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits up to five seconds for what the app's own threads do, running the main thread meanwhile. */
    protected static void await(java.util.function.BooleanSupplier condition) {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
    }

    /** The view of the given pager page of MainActivity. */
    protected View page(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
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
