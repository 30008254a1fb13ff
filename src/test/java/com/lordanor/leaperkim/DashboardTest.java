/*
 * Checks the home page of a connected wheel: the limit, warning, ride mode, car name and unit it
 * shows, and the commands its buttons write. connectedWheel() connects a stub riding above its
 * danger speed and clears the log, so each test sees only the buttons' writes. Its flag picks
 * plain text commands or binary ones, whose expected frames come from Util.crc32Encode through
 * crc().
 */
package com.lordanor.leaperkim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lordanor.leaperkim.home.HomepageFragment;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * Jobs 5 and 6: the dashboard's values and its buttons' commands.
 */
public class DashboardTest extends AppTestBase {

    private WheelStub connectedWheel(boolean binary) {
        launch();
        WheelStub wheel = newWheel();
        wheel.binary = binary;
        wheel.speed = 36.0f;
        // Speed 36 is above the 35 danger speed and below the 40 stop speed, so the warning hint
        // shows and the limit reads 40.0kph.
        wheel.dangerSpeed = 35.0f;
        wheel.stopSpeed = 40.0f;
        wheel.rideMode = 2;
        connect(wheel);
        wheel.clearWritten();
        return wheel;
    }

    private void tap(View home, int id) {
        home.findViewById(id).performClick();
        // 300 ms of looper time lets delayed work from the tap run before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    /**
     * Wraps a command with Util.crc32Encode to get the bytes a binary-mode wheel is expected to
     * receive.
     */
    private static byte[] crc(byte[] command) {
        return Util.crc32Encode(command);
    }

    @Test
    public void showsLimitWarningModeCarAndUnit() {
        connectedWheel(false);
        View home = page(HomepageFragment.class);
        assertEquals("40.0kph", text(home, R.id.tv_speed_limit));
        assertTrue(shown(home.findViewById(R.id.tv_danger_hint)));
        assertEquals("Medium", text(home, R.id.tv_ride));
        assertEquals("Stub One", text(home, R.id.tv_car_type));
        assertEquals("kph", text(home, R.id.tv_speed_unit));
    }

    @Test
    public void textModeButtonsSendTextCommands() {
        WheelStub wheel = connectedWheel(false);
        View home = page(HomepageFragment.class);
        tap(home, R.id.layout_horn);
        tap(home, R.id.layout_ride_mode);
        tap(home, R.id.layout_light);
        // Three taps leave the text of their commands joined in tap order, with nothing between
        // them.
        assertEquals("OLDCMDbSEThSETmSetLightON", new String(wheel.written()));
        assertEquals("Light: on", text(home, R.id.tv_light));
    }

    @Test
    public void binaryModeButtonsSendFramedCommands() throws Exception {
        WheelStub wheel = connectedWheel(true);
        View home = page(HomepageFragment.class);
        tap(home, R.id.layout_horn);
        tap(home, R.id.layout_light);
        tap(home, R.id.layout_reset_short_meter);
        // Resetting the trip meter first asks for confirmation; the clear command is expected only
        // after the dialog's right button.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        settle();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(crc(BtManager.CMD_OLDCMDB));
        expected.write(crc(BtManager.CMD_SET_LIGHT_ON));
        expected.write(crc(BtManager.CMD_CLEAR_METER));
        // The frames are compared whole, in tap order.
        assertArrayEquals(expected.toByteArray(), wheel.written());

        tap(home, R.id.layout_lock_car);
        // Lock car only answers with a toast.
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchOffInTenMinutesIsRefusedWhileMoving() {
        WheelStub wheel = connectedWheel(true);
        View home = page(HomepageFragment.class);
        // At speed 36 the power-off request is refused with a toast and nothing is written.
        tap(home, R.id.layout_close_in_10s);
        assertEquals("Not while riding or charging", ShadowToast.getTextOfLatestToast());
        assertEquals(0, wheel.written().length);

        wheel.speed = 0;
        // Two packages are sent because a package is decoded only when the next one starts, so the
        // second makes the app see speed 0 before the retry.
        wheel.sendPackage();
        wheel.sendPackage();
        settle();
        tap(home, R.id.layout_close_in_10s);
        assertArrayEquals(crc(BtManager.CMD_SET_CLOSE_IN_10), wheel.written());
    }
}
