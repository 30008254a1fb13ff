/*
 * Checks that each settings editor and the car control screen turn user input into the bytes the
 * wheel receives. Tests connect a WheelStub, open a screen with Robolectric, move a seek bar or
 * tap a control, and read the result through sent(), which also clears the stub's log so each
 * check sees only the latest command. cacheConfig() seeds the stored car config before connecting;
 * its flag decides whether the ride mode screen shows three buttons or a seek bar. The control
 * screen test feeds reported settings first, then checks that showing them writes nothing and that
 * a switch change is sent.
 */
package com.lordanor.leaperkim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.lordanor.leaperkim.setting.ControlActivity;
import com.lordanor.leaperkim.setting.SetAlarmSpeedActivity;
import com.lordanor.leaperkim.setting.SetAngelActivity;
import com.lordanor.leaperkim.setting.SetFallProtectionAngleActivity;
import com.lordanor.leaperkim.setting.SetRideModeActivity;
import com.lordanor.leaperkim.setting.control.BrakeSettingActivity;
import com.lordanor.leaperkim.setting.control.GyroscopeSettingActivity;
import com.lordanor.leaperkim.setting.control.KeyToneSettingActivity;
import com.lordanor.leaperkim.setting.control.MaxChargePowerSettingActivity;
import com.lordanor.leaperkim.setting.control.PedalSoftnessSettingActivity;
import com.lordanor.leaperkim.setting.control.ScreenBacklightSettingActivity;
import com.lordanor.leaperkim.setting.control.StopPowerSettingActivity;
import com.lordanor.leaperkim.setting.control.StopSpeedSettingActivity;
import com.lordanor.leaperkim.setting.control.VolLightSettingActivity;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.utils.AppDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;

/**
 * Jobs 13 and 14: the editors and the car control screen send their commands to the wheel.
 */
public class ControlTest extends AppTestBase {
    /**
     * The wheel of the current test; each test sets it before release() or sent() read its log.
     */
    private WheelStub wheel;

    /** A car config cached by an earlier start, newer than the served one, for hardware 0012. */
    private static void cacheConfig(boolean continuous) {
        // The JSON holds a single car entry whose continuousSoftHardSet flag, taken from the
        // argument, is the only part that varies between calls.
        AppDataManager.getInstance().setData(AppDataManager.KEY.KEY_CAR_INFOS_DATA, "{\"version\":3,\"data\":[{\"name\":\"Stub One\","
                + "\"sNum\":1,\"gifUrl\":\"\",\"continuousSoftHardSet\":" + continuous + ",\"SysVol\":\"84\",\"hardwareVersion\":\"0012\","
                + "\"imgUrl\":\"\",\"volToSoc\":\"\"}]}");
    }

    /** Drags the seek bar of the screen to progress and lets go; returns the command sent. */
    private byte[] release(Class<? extends Activity> screen, int progress) {
        // setup() takes the new activity through create, start and resume before the seek bar is
        // touched; each call builds a fresh instance.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        seekBar.setProgress(progress);
        // The listener's onStopTrackingTouch is called directly to stand for the finger lifting
        // off the bar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();
        return sent();
    }

    /**
     * Returns what the stub received since the last clear and clears it, dropping the last four
     * bytes of a log of four or more so the expected frames end at their value byte; a shorter
     * log, empty included, is returned whole.
     */
    private byte[] sent() {
        byte[] written = wheel.written();
        wheel.clearWritten();
        return written.length < 4 ? written : Arrays.copyOf(written, written.length - 4);
    }

    /** The command byte and the value, the last byte, of a frame. */
    private static void assertCommand(int command, int value, byte[] sent) {
        // Offset 4 holds the command byte in the frames these tests check. Both comparisons widen
        // the signed byte to int, so the expected value must be given as a signed byte, which is
        // why one test expects -10.
        assertEquals(command, sent[4]);
        assertEquals(value, sent[sent.length - 1]);
    }

    @Test
    public void settingsEditorsSendTheirValues() {
        wheel = connected(true);
        // Progress 20 on the alarm speed editor is sent as 30 in the last byte, after a fixed
        // header and six 0x80 bytes.
        assertArrayEquals(new byte[]{0x4C, 0x6B, 0x41, 0x70, 0x11, 0x01, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 30},
                release(SetAlarmSpeedActivity.class, 20));
        // The angle and fall-protection editors each map progress their own way: 95 is sent as 15,
        // and 10 as 45.
        assertCommand(0x10, 15, release(SetAngelActivity.class, 95));
        assertCommand(0x16, 45, release(SetFallProtectionAngleActivity.class, 10));
    }

    @Test
    public void rideModeButtonsSendTheMode() {
        // A non-continuous config shows three radio buttons, the second labelled Medium; tapping
        // the third must send BtManager.CMD_SETH unchanged.
        cacheConfig(false);
        wheel = connected(true);
        SetRideModeActivity rideMode = Robolectric.buildActivity(SetRideModeActivity.class).setup().get();
        RadioGroup buttons = rideMode.findViewById(R.id.layout_oneTo3);
        assertTrue(shown(buttons));
        assertEquals("Medium", ((android.widget.RadioButton) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(2).performClick();
        settle();
        assertArrayEquals(com.lordanor.leaperkim.utils.BtManager.CMD_SETH, sent());
    }

    @Test
    public void aContinuousCarSetsItsRideModeWithTheSeekBar() {
        // A continuous config hides the three buttons and shows the seek bar layout, whose
        // progress 50 is sent as 60.
        cacheConfig(true);
        wheel = connected(true);
        SetRideModeActivity rideMode = Robolectric.buildActivity(SetRideModeActivity.class).setup().get();
        assertFalse(shown(rideMode.findViewById(R.id.layout_oneTo3)));
        assertTrue(shown(rideMode.findViewById(R.id.layout_oneTo100)));
        assertArrayEquals(new byte[]{0x4C, 0x6B, 0x41, 0x70, 0x0C, 0x01, (byte) 0x80, 60}, release(SetRideModeActivity.class, 50));
    }

    @Test
    public void controlEditorsMapProgressToTheirCommands() {
        wheel = connected(true);
        // 0x80 needs the cast because it is above the largest signed byte.
        byte x = (byte) 0x80;
        // Pedal softness sends progress 40 unchanged, while stop speed sends 50 as 60; both frames
        // share a header that differs from the one in the settings editors' frames.
        assertArrayEquals(new byte[]{0x4c, 0x64, 0x41, 0x70, 0x0f, 1, 2, x, x, x, 40}, release(PedalSoftnessSettingActivity.class, 40));
        assertArrayEquals(new byte[]{0x4c, 0x64, 0x41, 0x70, 0x11, 1, 2, x, x, x, x, 60}, release(StopSpeedSettingActivity.class, 50));
        assertCommand(0x12, 50, release(StopPowerSettingActivity.class, 20));
        assertCommand(0x14, 70, release(ScreenBacklightSettingActivity.class, 70));
        // Progress 5 on the volume light editor is expected as -10 and brake progress 35 as 125,
        // so each editor has its own mapping from progress to value.
        assertCommand(0x18, -10, release(VolLightSettingActivity.class, 5));
        assertCommand(0x1c, 33, release(KeyToneSettingActivity.class, 33));
        assertCommand(0x1d, 64, release(MaxChargePowerSettingActivity.class, 64));
        assertCommand(0x1e, 125, release(BrakeSettingActivity.class, 35));
    }

    @Test
    public void gyroscopeCalibrationSendsAndTurnsToStop() {
        wheel = connected(true);
        wheel.speed = 0;
        GyroscopeSettingActivity gyro = Robolectric.buildActivity(GyroscopeSettingActivity.class).setup().get();
        gyro.findViewById(R.id.tv_adjust).performClick();
        settle();
        assertCommand(0x15, 1, sent());
        assertFalse(gyro.findViewById(R.id.tv_adjust).isEnabled());
        // While calibration runs the adjust button is disabled; after 1.3 seconds of looper time
        // it is expected to read "Stop".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("Stop", text(gyro.getWindow().getDecorView(), R.id.tv_adjust));
    }

    @Test
    public void controlScreenShowsReportedSettingsAndSwitchesSendOnlyUserChanges() {
        wheel = connected(true);
        // The reported settings are sent and decoded before the control screen opens; clearing the
        // log afterwards means any later write comes from the screen itself.
        wheel.sendSettings(52, 30, 57, 1, 58, 0, 60, 0, 61, 0x80);
        wheel.sendPackage();
        settle();
        wheel.clearWritten();
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        settle();
        assertTrue(shown(control.findViewById(R.id.layout_speed_setting)));
        assertEquals("30.0kph", text(control.getWindow().getDecorView(), R.id.tv_stop_speed_setting));
        assertTrue(shown(control.findViewById(R.id.layout_transport_mode)));
        assertTrue(((SwitchCompat) control.findViewById(R.id.switcher_transport)).isChecked());
        assertTrue(shown(control.findViewById(R.id.layout_low_power_setting)));
        assertFalse(shown(control.findViewById(R.id.layout_high_speed_setting)));
        assertFalse(shown(control.findViewById(R.id.layout_pedal_setting)));
        assertTrue(shown(control.findViewById(R.id.layout_unit)));
        assertEquals("km", text(control.getWindow().getDecorView(), R.id.tv_unit));
        // Showing the reported values, including setting the switches from them, must write
        // nothing to the wheel.
        assertEquals(0, wheel.written().length);

        ((SwitchCompat) control.findViewById(R.id.switcher_low_power_mode)).setChecked(true);
        settle();
        byte[] sent = sent();
        assertCommand(25, 1, sent);
        assertEquals(21, sent.length);
        // Rows also open their editors; the stop speed row starts StopSpeedSettingActivity.
        assertEquals(StopSpeedSettingActivity.class.getName(), clickRow(control, R.id.layout_speed_setting));
    }

    /**
     * Taps a row and returns the class name of the activity it started; if nothing was started,
     * getNextStartedActivity returns null and this throws a NullPointerException.
     */
    private static String clickRow(Activity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
