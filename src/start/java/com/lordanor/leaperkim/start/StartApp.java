/*
 * Runs the Launch test through JUnit, so Robolectric builds the Android environment, then exits
 * with 0 or 1 for success or failure. Launch waits for the web stub and binds the service before
 * creating the activity. It then lets one second of main-looper time pass and prints the visible
 * texts of the screen and of any open dialog. Finally it draws both into a PNG, the dialog dimmed
 * and centred on top.
 */
package com.lordanor.leaperkim.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.leaperkim.home.MainActivity;
import com.lordanor.leaperkim.stubs.SystemHost;
import com.lordanor.leaperkim.stubs.WebStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric as Android would: MyApplication, then the launcher activity with
 * BluetoothLeService bound. It prints the texts on the screen and writes target/start-screen.png.
 */
public class StartApp {

    public static void main(String[] args) {
        // Run through JUnitCore because Robolectric only sets up Android for classes run by its
        // test runner.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // The web stub has to be running before MainActivity starts its network calls.
            WebStub.awaitRunning();
            SystemHost.bindBluetoothLeService();
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Moves the main looper's clock on by a second, so delayed posts such as dialogs get
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            // The most recent dialog, if any; a dismissed one is left out.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (dialogView != null) {
                System.out.println("-- dialog --");
                printTexts(dialogView);
            }
            // The path is relative to the working directory of the process.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                render(screen, dialogView).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // Hidden or gone views are skipped along with their whole subtree; empty texts are not
            // printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }

        private static Bitmap render(View screen, View dialog) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null) {
                // Alpha 120 of 255 darkens the screen under the dialog, as a dialog backdrop
                // would.
                canvas.drawColor(Color.argb(120, 0, 0, 0));
                // Centres the dialog: on a screen 1080 wide, a dialog 800 wide is drawn from x =
                // 140.
                canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
            }
            return bitmap;
        }
    }
}
