/*
 * Each test connects a WheelStub, shapes what it sends, and reads the decoded result from
 * BtManager.getInstance() or from the home pages, pinning exact values and page counts.
 */
package com.lordanor.leaperkim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lordanor.leaperkim.home.BatteryDetailFragment;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.utils.BtManager;

import org.junit.Test;

import java.time.Duration;

/**
 * The rules of BtManager that the pages rest on: framing, mode detection, signed fields, full
 * battery groups and the heartbeat that gates commands.
 */
public class DecodingRulesTest extends AppTestBase {

    /**
     * Starts the app and returns a fresh default wheel, not yet connected.
     */
    private WheelStub wheel() {
        launch();
        return newWheel();
    }

    @Test
    public void aPackageIsDecodedWhenTheNextStartsAndTheModeNeedsTwoOfOneKind() {
        WheelStub wheel = wheel();
        wheel.speed = 12.0f;
        connect(wheel);
        // The package sent at 20 is not yet decoded after settling, so speed still reads the 12
        // sent while connecting.
        wheel.speed = 20.0f;
        wheel.sendPackage();
        settle();
        assertEquals(12.0f, BtManager.getInstance().getCarDataPackageInfo().getSpeed(), 0.001);
        // Only text packages have arrived so far, so text command mode is on.
        assertTrue(BtManager.getInstance().isStrCmdMode());

        wheel.dropLink();
        settle();
        WheelStub mixed = new WheelStub("LK2002", "00:11:22:33:44:77", -65);
        connect(mixed, 1);
        // Connecting sent text, so one binary package after it makes text then binary; the pager
        // keeps two pages until a second binary package gives two of one kind, then it grows to
        // three and text mode ends.
        mixed.binary = true;
        mixed.sendPackage();
        mixed.sendPackage();
        settle();
        ViewPager pager = main.findViewById(R.id.viewpage);
        assertEquals("a text package then a binary one decide nothing", 2, pager.getAdapter().getCount());
        mixed.sendPackage();
        settle();
        assertFalse(BtManager.getInstance().isStrCmdMode());
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void signedFieldsKeepOrDropTheirSign() {
        WheelStub wheel = wheel();
        wheel.speed = -12.3f;
        wheel.motorCurrent = -7.5f;
        wheel.temperature = -3.25f;
        wheel.pose = -4500;
        connect(wheel);
        // Speed -12.3 and motor current -7.5 are read back positive; temperature -3.25 comes back
        // as -3.3 and pose -4500 keeps its sign.
        assertEquals(12.3f, BtManager.getInstance().getCarDataPackageInfo().getSpeed(), 0.001);
        assertEquals(7.5f, BtManager.getInstance().getCarDataPackageInfo().getMechineCurrent(), 0.001);
        assertEquals(-3.3f, BtManager.getInstance().getCarDataPackageInfo().getTemperature(), 0.001);
        assertEquals(-4500, BtManager.getInstance().getCarDataPackageInfo().getCarPose());
    }

    @Test
    public void aBatteryGroupShowsOnlyOnceCellsAndCurrentHaveArrived() {
        WheelStub wheel = wheel();
        wheel.binary = true;
        connect(wheel);
        // Two sub-packages of 30 zero bytes each are not enough: the left battery's voltage stays
        // empty.
        wheel.sendSubPackage(0x01, 53, new byte[30]);
        wheel.sendSubPackage(0x02, 53, new byte[30]);
        wheel.sendPackage();
        settle();
        View left = page(BatteryDetailFragment.class).findViewById(R.id.frame1);
        assertEquals("", text(left, R.id.tv_voltage));
        float[] cells = new float[36];
        java.util.Arrays.fill(cells, 3.8f);
        // 36 cells at 3.8 V each sum to 136.8, the voltage shown once sendPack supplies cells and
        // current and the next package starts.
        wheel.sendPack(true, cells, new float[6]);
        wheel.sendPackage();
        settle();
        assertEquals("136.8V", text(left, R.id.tv_voltage));
    }

    @Test
    public void commandsAreDroppedAfterOneAndAHalfSecondsWithoutData() {
        WheelStub wheel = wheel();
        connect(wheel);
        wheel.clearWritten();
        // 1.6 seconds of looper time with no package passes the 1.5 second limit, so a command is
        // discarded, not queued: after a new package only the second OLDCMDb arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        settle();
        assertFalse(BtManager.getInstance().isReceivingData());
        BtManager.getInstance().sendData("OLDCMDb");
        settle();
        assertEquals(0, wheel.written().length);

        wheel.sendPackage();
        settle();
        BtManager.getInstance().sendData("OLDCMDb");
        settle();
        assertEquals("OLDCMDb", new String(wheel.written()));
    }
}
