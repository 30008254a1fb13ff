/*
 * Exercises the settings screen reached from MainActivity, the language and unit screens, and the
 * dialog shown when a permission is refused for good. Screens are opened by clicking a row and
 * reading the intent Robolectric records. They are built from that intent when the test needs
 * them. The language test stops the process exit that restartApp makes, using a temporary
 * SecurityManager and RxJava error handler. Both are restored in finally, so later tests run with
 * the normal ones.
 */
package com.lordanor.leaperkim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.lordanor.leaperkim.home.HomepageFragment;
import com.lordanor.leaperkim.home.MainActivity;
import com.lordanor.leaperkim.setting.CarInfoActivity;
import com.lordanor.leaperkim.setting.ControlActivity;
import com.lordanor.leaperkim.setting.LanguageActivity;
import com.lordanor.leaperkim.setting.LogUploadActivity;
import com.lordanor.leaperkim.setting.SaveDeathCarActivity;
import com.lordanor.leaperkim.setting.SetAlarmSpeedActivity;
import com.lordanor.leaperkim.setting.SetAngelActivity;
import com.lordanor.leaperkim.setting.SetFallProtectionAngleActivity;
import com.lordanor.leaperkim.setting.SetRideModeActivity;
import com.lordanor.leaperkim.setting.SettingActivity;
import com.lordanor.leaperkim.setting.UnitSwitchActivity;
import com.lordanor.leaperkim.setting.UpgradeActivity;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.utils.AppDataManager;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.UnitManager;
import com.lordanor.leaperkim.utils.Util;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

/**
 * Jobs 9, 11, 12 and 21: the settings screen, language, unit and a permission refused for good.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Clicks the settings icon on the main screen and builds SettingActivity from the intent it
     * started, so any extras the main screen adds reach it.
     */
    private SettingActivity settings() {
        main.findViewById(R.id.img_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Clicks one row and returns the class the click started. getNextStartedActivity takes that
     * intent off the queue, so each call sees only its own click.
     */
    private static String opened(Activity from, int row) {
        from.findViewById(row).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsShowTheVersionAndOpenEachScreen() {
        // The flag chooses binary mode; false gives text mode, as the next test shows.
        connected(true);
        SettingActivity settings = settings();
        assertEquals("APP : V1.4.1", text(settings.getWindow().getDecorView(), R.id.tv_app_version));
        assertEquals(UpgradeActivity.class.getName(), opened(settings, R.id.layout_upgrade));
        assertEquals(CarInfoActivity.class.getName(), opened(settings, R.id.layout_car_info));
        assertEquals(LanguageActivity.class.getName(), opened(settings, R.id.layout_language));
        assertEquals(UnitSwitchActivity.class.getName(), opened(settings, R.id.layout_unit));
        assertEquals(SetAngelActivity.class.getName(), opened(settings, R.id.layout_gro));
        assertEquals(SetAlarmSpeedActivity.class.getName(), opened(settings, R.id.layout_set_alarm_speed));
        assertEquals(SetFallProtectionAngleActivity.class.getName(), opened(settings, R.id.layout_set_safe_angle));
        assertEquals(SetRideModeActivity.class.getName(), opened(settings, R.id.layout_ride_mode));
        assertEquals(LogUploadActivity.class.getName(), opened(settings, R.id.layout_log));
        assertEquals(ControlActivity.class.getName(), opened(settings, R.id.layout_car_control));

        // Two seconds pass on the main looper with no packages from the wheel. After that the
        // upgrade row leads to the rescue screen instead of the upgrade screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals("no data flows: the rescue screen", SaveDeathCarActivity.class.getName(), opened(settings, R.id.layout_upgrade));
    }

    @Test
    public void textModeHidesControlAndLogRows() {
        connected(false);
        SettingActivity settings = settings();
        assertFalse(shown(settings.findViewById(R.id.layout_car_control)));
        assertFalse(shown(settings.findViewById(R.id.layout_log)));
    }

    @Test
    public void clearBluetoothForgetsTheWheelAndDisconnects() {
        connected(false);
        // The address stored by connecting is what the clear must remove.
        assertEquals("00:11:22:33:44:55", AppDataManager.getInstance().getString(AppDataManager.KEY.LAST_CONNECTED_DEVICES_ADDRESSS));
        settings().findViewById(R.id.layout_clear_bluetooth).performClick();
        settle();
        assertNull(AppDataManager.getInstance().getString(AppDataManager.KEY.LAST_CONNECTED_DEVICES_ADDRESSS));
        assertNull(BtManager.getInstance().getConnectAddress());
        // Disconnecting hides the main screen's pager.
        assertFalse(shown(main.findViewById(R.id.viewpage)));
    }

    @Test
    public void chineseIsStoredAndTheRestartedAppShowsIt() throws Exception {
        launch();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // English is the starting choice.
        assertTrue(shown(language.findViewById(R.id.img_en_select)));
        language.findViewById(R.id.layout_zh).performClick();
        // Saved so the finally block can put back whatever manager was installed.
        SecurityManager before = System.getSecurityManager();
        // The stopped exit fails the timer that called restartApp; keep that from the crash reporter.
        RxJavaPlugins.setErrorHandler(e -> { });
        // Holds the thread that tried to exit; an array lets the anonymous manager write it.
        Thread[] exited = new Thread[1];
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, so installing this manager
            // stops nothing but the exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing keeps the test JVM alive, and the recorded thread proves the exit was
                // tried.
                exited[0] = Thread.currentThread();
                throw new SecurityException("the test stops the exit");
            }
        });
        try {
            // The right button confirms the switch, which runs restartApp on a timer's thread.
            ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
            // Polls every 50 ms for up to 100 rounds, five seconds in all.
            for (int i = 0; i < 100 && exited[0] == null; i++) {
                Thread.sleep(50);
            }
            // Lets the timer's thread hand its failure to the error handler before it is removed.
            Thread.sleep(500);
        } finally {
            // Restored even when the wait fails, so no later test runs under the stub manager or
            // handler.
            System.setSecurityManager(before);
            RxJavaPlugins.setErrorHandler(null);
        }
        assertTrue("restartApp ended the process", exited[0] != null);
        // The choice was stored before the exit, and a fresh MainActivity shows its labels in
        // Chinese.
        assertTrue(com.lordanor.leaperkim.utils.LanguageManager.isZHLanguage());

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("搜索", text(restarted.getWindow().getDecorView(), R.id.tv_search));
    }

    @Test
    public void milesAreStoredLabelledAndSentToTheWheel() {
        // Choosing miles must store the unit, relabel the home page and write the unit command to
        // the wheel.
        WheelStub wheel = connected(true);
        UnitSwitchActivity unit = Robolectric.buildActivity(UnitSwitchActivity.class).setup().get();
        unit.findViewById(R.id.layout_mile).performClick();
        settle();
        assertEquals("mi", AppDataManager.getInstance().getString(AppDataManager.KEY.KEY_UNIT));
        assertTrue(shown(unit.findViewById(R.id.img_mi_select)));
        assertEquals("mph", text(page(HomepageFragment.class), R.id.tv_speed_unit));
        // The bytes written must equal this command after crc32Encode.
        byte[] command = {76, 100, 65, 112, 23, 1, 2, -128, -128, -128, -128, -128, -128, -128, -128, -128, -128, -128, 1};
        assertArrayEquals(Util.crc32Encode(command), wheel.written());
    }

    @Test
    public void aUnitReportedByTheWheelSwitchesTheApp() {
        WheelStub wheel = connected(true);
        // Only settings byte 58 is set, to 1. The other bytes from 50 to 65 stay 0x80, which the
        // stub treats as not set.
        wheel.sendSettings(58, 1);
        wheel.sendPackage();
        settle();
        assertFalse(UnitManager.getInstance().isKMUnit());
        assertEquals("mph", text(page(HomepageFragment.class), R.id.tv_speed_unit));
    }

    @Test
    public void aPermissionRefusedForGoodOffersTheAppSettings() {
        launch();
        // The shadow reports the scan permission as denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // The result is handed to the activity directly, with no permission prompt.
        main.onRequestPermissionsResult(32898, new String[]{Manifest.permission.BLUETOOTH_SCAN},
                new int[]{PackageManager.PERMISSION_DENIED});
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(main.getString(R.string.tips_for_update_permission_s), text(dialog, R.id.content));
        // The right button opens the app's own details page in system settings, addressed by a
        // package URI.
        dialog.findViewById(R.id.right_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.lordanor.leaperkim", intent.getDataString());
    }
}
