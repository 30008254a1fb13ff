/*
 * Runs the firmware screens against files served by WebStub and a WheelStub: the upgrade flow, the
 * rescue screen for a wheel that has gone silent, and the edit upgrade screen that takes a file
 * name. Tests mix looper time, which ride() and silence() advance with or without packages from
 * the wheel, and real sleeps, which clickGuard() uses for the buttons' wall-clock guard and
 * awaitWritten() uses while polling for a first write. Expected bytes are read from the files
 * under WebStub.ROOT, so the whole log can be compared. The last test swaps the global
 * ProxySelector and uncaught exception handler to hold a download while its screen is destroyed,
 * restoring both afterwards.
 */
package com.lordanor.leaperkim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lordanor.leaperkim.setting.EditUpgradeActivity;
import com.lordanor.leaperkim.setting.SaveDeathCarActivity;
import com.lordanor.leaperkim.setting.UpgradeActivity;
import com.lordanor.leaperkim.stubs.WebStub;
import com.lordanor.leaperkim.stubs.WheelStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 16-18: firmware update, rescue and edit upgrade against the stand-in servers and wheel.
 */
public class FirmwareTest extends AppTestBase {
    /**
     * Path under WebStub.ROOT of the served firmware folders; tests append a folder number and a
     * file name.
     */
    private static final String FIRMWARE = "firmware.example/McuBin/Stm32F103c8/LKApp/1/";
    /**
     * Set by each test through connected(false); the helpers below read and drive it.
     */
    private WheelStub wheel;

    /** The wheel streams a package a second while the given time passes. */
    private void ride(int seconds) {
        // One package per second of looper time, settling after each, so the app keeps receiving
        // data and picks up changed stub values within the given seconds.
        for (int i = 0; i < seconds; i++) {
            wheel.sendPackage();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    /** The upgrade buttons refuse a second tap within two seconds of wall-clock time. */
    private static void clickGuard() throws InterruptedException {
        // 100 ms past the two-second guard, so the next tap is not refused.
        Thread.sleep(2100);
    }

    /** Time passes with no data from the wheel, as while it restarts into its loader. */
    private void silence(int seconds) {
        // Half-second steps, settling after each, so work scheduled between them runs in order;
        // two steps make one second.
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
        }
    }

    /** Lets time pass, with no data from the wheel, until the app has written to it. */
    private void awaitWritten() throws InterruptedException {
        // Gives up after 40 rounds, about 2 seconds of real sleep and 40 seconds of looper time;
        // the caller's comparison then fails if nothing was written.
        for (int i = 0; i < 40 && wheel.written().length == 0; i++) {
            Thread.sleep(50);
            silence(1);
        }
    }

    private static byte[] file(String path) throws Exception {
        // Reads a served file whole so its bytes can be compared with what the wheel received.
        return Files.readAllBytes(new File(WebStub.ROOT, path).toPath());
    }

    private static String text(Activity activity, int id) {
        // Searches the activity's decor view, which covers its whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void confirm() {
        // Confirms the latest dialog through its right button and settles; fails if no dialog has
        // been shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        settle();
    }

    @Test
    public void upgradeChecksDownloadsSendsAndJudgesByTheNewVersion() throws Exception {
        wheel = connected(false);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        assertEquals("001.2.34", text(upgrade, R.id.tv_current_version));
        upgrade.findViewById(R.id.layout_check_upgrade).performClick();
        // The check finishes later than the click, so await polls until the release note reaches
        // the hint.
        await(() -> text(upgrade, R.id.tv_upgrade_hint).contains("Smoother tilt-back."));
        assertTrue(text(upgrade, R.id.tv_upgrade_hint).startsWith("New version: "));
        assertTrue(shown(upgrade.findViewById(R.id.layout_upgrade_now)));

        upgrade.findViewById(R.id.layout_upgrade_now).performClick();
        // The first upgrade tap is refused with a toast; pose 5000 is then streamed for three
        // seconds so the retry is accepted.
        assertEquals("Tilt the wheel before upgrading", ShadowToast.getTextOfLatestToast());
        wheel.pose = 5000;
        ride(3);
        // Waits out the button's guard before the second tap.
        clickGuard();
        upgrade.findViewById(R.id.layout_upgrade_now).performClick();
        confirm();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Three silent seconds after confirming let the app write AT+RINTOPRO and then the served
        // main file, with nothing else in the log.
        silence(3);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("AT+RINTOPRO".getBytes());
        expected.write(file(FIRMWARE + "1/_Main0012xx.bin"));
        assertArrayEquals(expected.toByteArray(), wheel.written());
        assertEquals("Restarting…", shadowOf(progress).getMessage().toString());

        // The stub restarts with the firmware it received; sixteen seconds of packages let the app
        // read the new version and report success.
        wheel.restartWithWrittenFirmware();
        ride(16);
        assertEquals("Upgrade succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals("001.2.35", text(upgrade, R.id.tv_current_version));
        assertEquals("Already the latest version", text(upgrade, R.id.tv_upgrade_hint));
    }

    @Test
    public void aMissingFileIsRetriedThenReportedAndFiveLogoTapsOpenTheRescue() {
        wheel = connected(false);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        ((RadioGroup) upgrade.findViewById(R.id.radio_group)).check(R.id.rb_aa);
        upgrade.findViewById(R.id.layout_check_upgrade).performClick();
        await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(upgrade.findViewById(R.id.layout_check_upgrade)));

        // Five logo taps, then 600 ms of looper time, start the rescue screen.
        for (int i = 0; i < 5; i++) {
            upgrade.findViewById(R.id.img_logo).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(SaveDeathCarActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rescueSendsTheChosenCarsFileToASilentWheel() throws Exception {
        wheel = connected(false);
        // Two seconds without packages leave the wheel silent before the rescue screen opens.
        silence(2);
        SaveDeathCarActivity rescue = Robolectric.buildActivity(SaveDeathCarActivity.class).setup().get();
        RadioGroup cars = rescue.findViewById(R.id.radio_group);
        // The rescue screen lists two cars; the second one is chosen, and its file from the
        // updates folder must arrive with no AT+RINTOPRO before it, unlike the upgrade flows.
        assertEquals(2, cars.getChildCount());
        assertEquals("Stub Two", ((RadioButton) cars.getChildAt(0)).getText().toString());
        cars.getChildAt(1).performClick();
        rescue.findViewById(R.id.tv_upgrade).performClick();
        confirm();
        awaitWritten();
        assertArrayEquals(file("updates.example/McuBin/Stm32F103c8/LKApp/1/1/_Main0012xx.bin"), wheel.written());
    }

    @Test
    public void editUpgradeRefusesEmptyAndForeignFilesAndSendsAMatchingOne() throws Exception {
        wheel = connected(false);
        EditUpgradeActivity edit = Robolectric.buildActivity(EditUpgradeActivity.class).setup().get();
        edit.findViewById(R.id.tv_upgrade).performClick();
        // With an empty name, the tap only shows a hint toast.
        assertEquals("Firmware file name", ShadowToast.getTextOfLatestToast());

        ride(3);
        clickGuard();
        ((EditText) edit.findViewById(R.id.et_file_name)).setText("LK0099_test");
        edit.findViewById(R.id.tv_upgrade).performClick();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("The file (009901)"));
        assertFalse(loading.isShowing());

        ride(3);
        clickGuard();
        ((EditText) edit.findViewById(R.id.et_file_name)).setText("LK0012_test");
        edit.findViewById(R.id.tv_upgrade).performClick();
        // Waits for a shown dialog that is not the progress dialog, the confirmation, before
        // confirming.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        // Four silent seconds let AT+RINTOPRO and the file from folder 2 be written.
        silence(4);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write("AT+RINTOPRO".getBytes());
        expected.write(file(FIRMWARE + "2/LK0012_test.bin"));
        assertArrayEquals(expected.toByteArray(), wheel.written());
    }

    @Test
    public void leavingEditUpgradeDuringTheDownloadLetsItEndQuietly() throws Exception {
        wheel = connected(false);
        ActivityController<EditUpgradeActivity> controller = Robolectric.buildActivity(EditUpgradeActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.et_file_name)).setText("LK0012_missing");
        // Exceptions on any thread land in this list instead of ending the run, so a crash of the
        // download after the screen is gone fails the final assertion.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The download waits at its first connection until the screen has gone.
        CountDownLatch left = new CountDownLatch(1);
        ProxySelector proxies = ProxySelector.getDefault();
        // The selector is asked before the download's first connection; blocking there up to ten
        // seconds holds the download until the screen is destroyed.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // Once released, the connection goes direct and the download carries on.
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // Threads alive before the tap, so threads started by the download can be told apart.
            Set<Thread> running = Thread.getAllStackTraces().keySet();
            controller.get().findViewById(R.id.tv_upgrade).performClick();
            controller.pause().stop().destroy();
            left.countDown();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Only new threads with the default Thread- name are joined, up to ten seconds
                // each, so they have ended before the crash list is checked.
                if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(10_000);
                }
            }
        } finally {
            // Both are global and outlive this test, so they are restored even when it fails.
            ProxySelector.setDefault(proxies);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), crashes);
    }
}
