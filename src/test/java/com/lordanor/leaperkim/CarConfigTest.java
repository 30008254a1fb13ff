/*
 * Checks the car info screen and the choice between the cached and the remote car config. Each
 * test starts from a fresh process state and launches MainActivity, which loads the config. Some
 * tests first store a config JSON under the cache key, then read the car name that the manager
 * resolves for hardware version "0012". The remote config served by the stub must be newer than
 * version 1 and not newer than version 5 for the two version tests to hold.
 */
package com.lordanor.leaperkim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lordanor.leaperkim.setting.CarInfoActivity;
import com.lordanor.leaperkim.setting.EditUpgradeActivity;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.utils.AppDataManager;
import com.lordanor.leaperkim.utils.CarDataManager;
import com.lordanor.leaperkim.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/**
 * Jobs 10 and 19: car info and the car config, cached then remote.
 */
public class CarConfigTest extends AppTestBase {

    /**
     * Builds a one-car config of the given version and name for hardware version "0012", in the
     * shape the cache stores.
     */
    private static String config(int version, String name) {
        return "{\"version\":" + version + ",\"data\":[{\"name\":\"" + name + "\",\"sNum\":1,\"gifUrl\":\"\","
                + "\"continuousSoftHardSet\":false,\"SysVol\":\"84\",\"hardwareVersion\":\"0012\",\"imgUrl\":\"\",\"volToSoc\":\"\"}]}";
    }

    /**
     * Name of the car the manager currently resolves for hardware version "0012".
     */
    private static String carName() {
        return CarDataManager.getInstance().getCarInfoByHardVersion("0012").getName();
    }

    /**
     * Put in storage before launch, so it is there when the app reads its cache at start.
     */
    private static void cache(String json) {
        AppDataManager.getInstance().setData(AppDataManager.KEY.KEY_CAR_INFOS_DATA, json);
    }

    @Test
    public void carInfoShowsTheTypeItsPictureAndTheWheelAndFiveTapsOpenTheEditor() {
        launch();
        connect(newWheel());
        CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        assertEquals("Stub One", text(info.getWindow().getDecorView(), R.id.tv_car_type));
        assertEquals("001.2.34", text(info.getWindow().getDecorView(), R.id.tv_car_soft_version));
        assertEquals("00:11:22:33:44:55", text(info.getWindow().getDecorView(), R.id.tv_car_mac));
        assertEquals("LK2001", text(info.getWindow().getDecorView(), R.id.tv_car_serial_num));
        ImageView picture = info.findViewById(R.id.img_car_type);
        // The picture loads on another thread, so the test waits for the bitmap, then checks its
        // width and the cached file.
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(80, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertTrue(new File(info.getCacheDir(), "http:firmware.example:800imgstub_one.png").length() > 0);

        // Five taps on the picture must start EditUpgradeActivity.
        for (int i = 0; i < 5; i++) {
            picture.performClick();
        }
        assertEquals(EditUpgradeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownCarShowsThePlaceholder() {
        launch();
        WheelStub wheel = newWheel();
        // With this firmware version the type shows as UNKNOWN and the picture is the img_patton2
        // placeholder.
        wheel.version = 990001;
        connect(wheel);
        CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class).setup().get();
        assertEquals("UNKNOWN", text(info.getWindow().getDecorView(), R.id.tv_car_type));
        ImageView picture = info.findViewById(R.id.img_car_type);
        assertEquals(R.drawable.img_patton2, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNewerRemoteConfigReplacesTheCachedOne() {
        // A version 1 cache has to give way: the remote config's car name replaces it, and the
        // stored JSON now holds the remote list with "Stub Two".
        cache(config(1, "Cached"));
        launch();
        await(() -> "Stub One".equals(carName()));
        assertTrue(AppDataManager.getInstance().getString(AppDataManager.KEY.KEY_CAR_INFOS_DATA).contains("Stub Two"));
    }

    @Test
    public void aCachedConfigNewerThanTheRemoteOneStays() throws Exception {
        // A version 5 cache is used at once and is still in place a second later, unchanged, after
        // the remote config has had time to arrive.
        cache(config(5, "Cached"));
        launch();
        assertEquals("Cached", carName());
        Thread.sleep(1000);
        assertEquals("Cached", carName());
        assertEquals(config(5, "Cached"), AppDataManager.getInstance().getString(AppDataManager.KEY.KEY_CAR_INFOS_DATA));
    }

    @Test
    public void anUnreadableCacheIsIgnoredForTheRemoteConfig() {
        // The cache claims version 9 but lacks most fields, so it is not used and the remote "Stub
        // One" is resolved instead.
        cache("{\"version\":9,\"data\":[{\"name\":\"Broken\"}]}");
        launch();
        assertEquals("Stub One", carName());
    }

    @Test
    public void batteryFollowsTheCarsCurveOrTheFixedOne() {
        launch();
        // On the curve, 8400 is 1400 above 7000, which at 30 per percent is about 46.7, so 47 is
        // expected. 6900 lies below the start and gives 0, and 10500 lies past 100 percent and
        // gives 100.
        assertEquals("curve 7000 + 30 per %", 47, Util.volToBattery(8400, "0012"));
        assertEquals(0, Util.volToBattery(6900, "0012"));
        assertEquals(100, Util.volToBattery(10500, "0012"));
        // Hardware versions "0020" and "0990" both use the fixed curve, which gives 29 for 8400.
        assertEquals("no curve for this car: the fixed one", 29, Util.volToBattery(8400, "0020"));
        assertEquals(29, Util.volToBattery(8400, "0990"));
    }
}
