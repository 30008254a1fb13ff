/*
 * Drives the main screen through the Bluetooth life cycle with a shadow adapter and a WheelStub:
 * enabling the adapter, scanning, connecting, and the two ways a link ends. Each test calls
 * launch(), feeds in adapter broadcasts or stub actions, and settles before asserting on views. It
 * also asserts on the BtManager singleton, whose connect address, receive flag and ride duration
 * are set by connecting and cleared when a link ends. The last test checks that commands queued
 * through sendData reach the stub whole and in send order.
 */
package com.lordanor.leaperkim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordanor.leaperkim.home.SecondPageFragment;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.utils.BtManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2-4 and 20: open Bluetooth, search, connect, and the ways a link ends.
 */
public class ConnectTest extends AppTestBase {

    /**
     * Reads the current text of a TextView in the main activity; the cast fails if the id names
     * another kind of view.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void openBluetoothAsksToEnableAndTheStateSwitchesTheButtons() {
        launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The shadow adapter is disabled first and the STATE_OFF broadcast then tells the screen,
        // so only the open button is shown.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        settle();
        assertTrue(shown(main.findViewById(R.id.tv_open)));
        assertFalse(shown(main.findViewById(R.id.tv_search)));

        main.findViewById(R.id.tv_open).performClick();
        settle();
        // A tap on the open button must start the system enable request rather than switch the
        // adapter itself.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());

        // STATE_TURNING_ON, before STATE_ON, is already enough to swap the open button for the
        // search button.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        settle();
        assertFalse(shown(main.findViewById(R.id.tv_open)));
        assertTrue(shown(main.findViewById(R.id.tv_search)));
    }

    @Test
    public void searchListsTheWheelOnceAndNoOtherDevice() {
        launch();
        WheelStub wheel = newWheel();
        // A second advertiser with its own name and address, used to check that only the wheel is
        // listed.
        WheelStub other = new WheelStub("Headset", "00:11:22:33:44:66", -40);
        main.findViewById(R.id.tv_search).performClick();
        settle();
        // The wheel advertises twice around the other device, so a single list row proves both the
        // filter and that one device is listed once.
        wheel.advertise();
        other.advertise();
        wheel.advertise();
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        assertTrue(shown(list));
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the list creates its child views, which getChildAt needs to
        // return the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("LK2001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // After the LE window, classic discovery takes over.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void searchFindingNothingReturnsToIdle() {
        launch();
        main.findViewById(R.id.tv_search).performClick();
        settle();
        // While the search runs, the search button is hidden.
        assertFalse(shown(main.findViewById(R.id.tv_search)));
        // Discovery ending with nothing found brings the search button back and leaves the list
        // hidden.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        settle();
        assertTrue(shown(main.findViewById(R.id.tv_search)));
        assertFalse(shown(main.findViewById(R.id.recyclerview)));
    }

    @Test
    public void connectShowsTheDashboardWithTheWheelsValues() {
        launch();
        WheelStub wheel = newWheel();
        // Values set before connecting reach the dashboard as formatted text: speed 23.4 shows as
        // "23.4" and temperature -5.5 as "-5.5℃".
        wheel.speed = 23.4f;
        wheel.temperature = -5.5f;
        wheel.voltage = 84.0f;
        connect(wheel);

        assertTrue(text(R.id.tv_conn_txt).contains("connected"));
        assertTrue(shown(main.findViewById(R.id.viewpage)));
        assertTrue(shown(main.findViewById(R.id.img_setting)));
        assertEquals("00:11:22:33:44:55", BtManager.getInstance().getConnectAddress());
        assertEquals("23.4", text(R.id.tv_speed));
        assertEquals("-5.5℃", text(R.id.tv_temp));
        assertEquals("battery % from the car config's curve", "47%", text(R.id.tv_battery));
    }

    @Test
    public void aFailedAttemptToastsAndKeepsTheList() {
        launch();
        WheelStub wheel = newWheel();
        // The stub rejects the link, so the attempt fails with a toast and the screen stays on the
        // one-row device list.
        wheel.refuseConnections = true;
        connect(wheel);
        assertEquals("connect failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertFalse(shown(main.findViewById(R.id.viewpage)));
    }

    @Test
    public void aDroppedLinkReturnsToTheBluetoothScreen() {
        launch();
        WheelStub wheel = newWheel();
        connect(wheel);
        // Ending the link from the wheel side clears the connect address and empties the list, so
        // a new search starts from nothing.
        wheel.dropLink();
        settle();
        assertFalse(shown(main.findViewById(R.id.viewpage)));
        assertFalse(shown(main.findViewById(R.id.img_setting)));
        assertNull(BtManager.getInstance().getConnectAddress());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void bluetoothTurnedOffReturnsToTheBluetoothScreen() throws Exception {
        launch();
        connect(newWheel());
        // Bluetooth turning off while connected must reset the connection state just as a dropped
        // link does.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        settle();
        assertFalse(shown(main.findViewById(R.id.viewpage)));
        assertNull(BtManager.getInstance().getConnectAddress());
        assertFalse(BtManager.getInstance().isReceivingData());
        // The ride time shown is captured, then 1.2 seconds of real time pass; an unchanged text
        // and a zero duration show the ride timer was stopped and reset, not merely hidden.
        String rideTime = text(page(SecondPageFragment.class), R.id.tv_current_time);
        Thread.sleep(1200);
        settle();
        assertEquals(0, BtManager.getInstance().getCurrentDuration());
        assertEquals(rideTime, text(page(SecondPageFragment.class), R.id.tv_current_time));
    }

    @Test
    public void commandsReachTheWheelWholeAndInOrder() {
        launch();
        WheelStub wheel = newWheel();
        connect(wheel);
        // Writes made while connecting are cleared, so only the two commands below remain in the
        // log.
        wheel.clearWritten();
        BtManager.getInstance().sendData("SETm");
        // A command over twenty bytes must arrive whole and after the shorter one, so the stub's
        // log is the two strings joined in order.
        BtManager.getInstance().sendData("a command longer than twenty bytes");
        settle();
        assertArrayEquals("SETma command longer than twenty bytes".getBytes(), wheel.written());
    }
}
