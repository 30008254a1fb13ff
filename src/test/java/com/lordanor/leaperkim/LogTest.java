package com.lordanor.leaperkim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.lordanor.leaperkim.bean.LogItemInfo;
import com.lordanor.leaperkim.setting.LogUploadActivity;
import com.lordanor.leaperkim.stubs.WheelStub;
import com.lordanor.leaperkim.stubs.WheelStub.LogEntry;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Job 15: the error log is read from the wheel, listed and exported.
 */
public class LogTest extends AppTestBase {
    private WheelStub wheel;
    private LogUploadActivity screen;

    /**
     * format picks the sub-package layout the stub answers with (0x20 or 0x21 here). The three
     * entries carry two, one and no values.
     */
    private void openWithLog(int format) {
        launch();
        wheel = newWheel();
        wheel.binary = true;
        wheel.logFormat = format;
        wheel.log.add(new LogEntry(0x0102, 1700000000L, new long[]{5, -2}, "过压"));
        wheel.log.add(new LogEntry(0x0203, 1700000100L, new long[]{7}, "低电"));
        wheel.log.add(new LogEntry(0x0304, 1700000200L, new long[0], "高温"));
        connect(wheel);
        // Clearing after connect leaves written() holding only what the log screen sends, which
        // the first test compares byte for byte.
        wheel.clearWritten();
        screen = Robolectric.buildActivity(LogUploadActivity.class).setup().get();
    }

    /**
     * Each sendPackage sends the next queued log package, or an ordinary package once the queue is
     * empty. settle then lets the app handle them.
     */
    private void answer(int packages) {
        for (int i = 0; i < packages; i++) {
            wheel.sendPackage();
        }
        settle();
    }

    private List<LogItemInfo> listed() {
        return BtManager.getInstance().getSingleList();
    }

    private String text(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void getLogListsTheEntriesWithProgressUntilTheEndMarker() {
        openWithLog(0x21);
        screen.findViewById(R.id.tv_get_log).performClick();
        settle();
        assertArrayEquals(Util.crc32Encode(BtManager.CMD_READ_LOG), wheel.written());
        assertTrue(shown(screen.findViewById(R.id.layout_loading)));

        // With format 0x21 the stub queues four packages: one per entry (index 1 to 3), then an
        // end marker with index 4095. 33% is one of the three entries that each package announces
        // as its count.
        answer(2);
        assertEquals(1, listed().size());
        assertEquals("33%", text(R.id.tv_progress));

        // These three are the third entry, the end marker and one ordinary package. After them the
        // loading view goes and the refresh and upload views show.
        answer(3);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(listed().get(0).getShowIndex(), listed().get(1).getShowIndex(), listed().get(2).getShowIndex()));
        // The two values are followed by six dashes, eight slots in all.
        assertEquals("过压\t5 -2 - - - - - -", listed().get(0).getShowExtraMode33());
        // Content is shown as 0x0203 in decimal, that is 515.
        assertEquals("" + 0x0203, listed().get(1).getShowContent());
        assertFalse(shown(screen.findViewById(R.id.layout_loading)));
        assertTrue(shown(screen.findViewById(R.id.tv_refresh)));
        assertTrue(shown(screen.findViewById(R.id.img_upload)));

        // The stub's queue is empty by now, so the five packages can bring the entries back only
        // if refresh wrote the read command again.
        screen.findViewById(R.id.tv_refresh).performClick();
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        answer(5);
        assertEquals(3, list.getAdapter().getItemCount());

        // The list lives in BtManager, so a new screen shows the three entries at once and hides
        // the get-log button.
        LogUploadActivity reopened = Robolectric.buildActivity(LogUploadActivity.class).setup().get();
        assertEquals(3, ((RecyclerView) reopened.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertFalse(shown(reopened.findViewById(R.id.tv_get_log)));
    }

    @Test
    public void pairAndTripleLogsEndAt255() {
        // Format 0x20 packs all three entries into one package with index byte 1, followed by an
        // end package with index 255. answer(3) sends those two plus an ordinary package.
        openWithLog(0x20);
        screen.findViewById(R.id.tv_get_log).performClick();
        settle();
        answer(3);
        assertEquals(3, listed().size());
        assertEquals(Util.formatTimeWithSeconds(1700000100L), listed().get(1).getShowTime());
        // Entry two has one value, 7. The other four extra bytes stay 0.
        assertEquals("7 0 0 0 0", listed().get(1).getShowExtra());
        assertTrue(shown(screen.findViewById(R.id.tv_refresh)));
    }

    @Test
    public void exportWritesATextFileAndSharesItThroughTheFileProvider() throws Exception {
        openWithLog(0x21);
        screen.findViewById(R.id.img_upload).performClick();
        // Upload before any read finds no entries and only toasts.
        assertEquals("log empty", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_get_log).performClick();
        settle();
        answer(5);
        screen.findViewById(R.id.img_upload).performClick();
        // await polls until the chooser is queued, as the export need not finish within the click.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lordanor.leaperkim.fileprovider", uri.getAuthority());

        File[] files = screen.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("log_") && name.endsWith(".txt"));
        // Exactly one log_*.txt file means the export wrote a single file.
        assertEquals(1, files.length);
        List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.get(0).startsWith("LK2001\t"));
        // The stub's version 1234, read as the six digits 001234 in the HHHSVV layout, is shown as
        // 001.2.34.
        assertTrue(lines.get(1).contains("software:001.2.34"));
        // Two header lines, then one line per entry.
        assertEquals(5, lines.size());
        // 258 is 0x0102, the first entry's content, in decimal.
        assertTrue(lines.get(2).startsWith("1    " + Util.formatTimeWithSecondsWithoutN(1700000000L) + "    258    过压"));

        // The listed entries can still be exported once the wheel has gone.
        wheel.dropLink();
        settle();
        screen.findViewById(R.id.img_upload).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
