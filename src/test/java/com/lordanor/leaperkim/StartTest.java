/*
 * Checks the privacy dialog on launch: agreeing stores the choice and the next launch shows no
 * dialog. Refusing finishes MainActivity, and the privacy link opens WebViewActivity on its page.
 * The dialog is found through ShadowDialog's latest dialog.
 */
package com.lordanor.leaperkim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.lordanor.leaperkim.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 1: the first launch asks for the privacy choice.
 */
public class StartTest extends AppTestBase {

    /**
     * Returns the latest dialog only if it is showing, has no owner activity and holds the agree
     * button; any other dialog counts as none.
     */
    private Dialog privacyDialog(MainActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == null
                && dialog.findViewById(R.id.tv_agree) != null ? dialog : null;
    }

    @Test
    public void agreeIsStoredAndTheNextLaunchAsksNoMore() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = privacyDialog(first);
        assertTrue(dialog != null);
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());

        // Resetting drops the first launch's dialog, so privacyDialog can only find one that the
        // second launch shows.
        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(privacyDialog(second));
        // The stored agreement lets the second launch go on without finishing.
        assertFalse(second.isFinishing());
    }

    @Test
    public void refuseFinishesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        privacyDialog(activity).findViewById(R.id.tv_refuse).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinkOpensItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        privacyDialog(activity).findViewById(R.id.tv_privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the recorded intent, so the page gets whatever extras the dialog set; the
        // shadow WebView reports the URL it loaded.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView webView = page.get().findViewById(R.id.webview);
        assertEquals("https://www.wheelmaker.example/privacy-policy", shadowOf(webView).getLastLoadedUrl());
    }
}
