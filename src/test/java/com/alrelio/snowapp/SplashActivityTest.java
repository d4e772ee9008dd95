/*
 * Robolectric tests of SplashActivity's consent flow. On first launch a non-cancellable dialog
 * shows the terms, and its two links open pages inside the app. Agreeing stores agreePolicy and
 * opens the guide after about two seconds; disagreeing finishes the activity and exits. A later
 * launch with consent and the guide flag goes straight to MainActivity. startedBy is shared with
 * GuideActivityTest to wait for a screen to finish and read the activity it started.
 */
package com.alrelio.snowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrelio.snowapp.utils.PrefUtils;
import com.alrelio.snowapp.views.CustomUrlSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Robolectric gives each test a fresh application, so preferences start empty unless a test
     * puts them.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private Activity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Waits for the activity to finish itself, then returns the activity it started. */
    static Intent startedBy(Activity activity) throws InterruptedException {
        // Polls for up to 10 seconds in 20 ms steps, since the activity may finish after a delay
        // rather than at once.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Fails here if the deadline passed without the activity finishing.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsConsentDialogThatCannotBeCancelled() {
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("个人信息保护指引", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        String text = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(text.contains("《用户协议》") && text.contains("《隐私政策》"));

        // A back press must neither finish the splash nor dismiss the dialog.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void linksShowTheirPagesTitledWithoutMarks() throws Exception {
        launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        CustomUrlSpan[] links = text.getSpans(0, text.length(), CustomUrlSpan.class);
        assertEquals(2, links.length);
        Properties config = new Properties();
        config.load(context.getAssets().open("appConfig"));
        // Links are expected in text order, terms first, then privacy; the titles drop the 《》
        // marks shown in the text.
        String[][] expected = {{"用户协议", config.getProperty("termsOfService")}, {"隐私政策", config.getProperty("privacyPolicy")}};
        for (int i = 0; i < links.length; i++) {
            // onClick is called directly, as a tap on the span would call it.
            links[i].onClick(content);
            AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(page.isShowing());
            assertEquals(expected[i][0], shadowOf(page).getTitle().toString());
            assertEquals(expected[i][1], shadowOf((WebView) shadowOf(page).getView()).getLastLoadedUrl());
        }
    }

    @Test
    public void agreeStoresConsentAndOpensGuideAfterTwoSeconds() throws Exception {
        Activity splash = launch();
        long start = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        // The preference is written at click time, before the delay.
        assertTrue(PrefUtils.getBoolean(context, "agreePolicy", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = startedBy(splash);
        // 1900 ms leaves 100 ms of slack below the two-second delay.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithConsentShowsNoDialogAndOpensMainScreenOnceGuideWasShown() throws Exception {
        PrefUtils.putBoolean(context, "agreePolicy", true);
        PrefUtils.putBoolean(context, "has_show_guide", true);
        Activity splash = launch();
        // Null means no dialog was shown at all in this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), startedBy(splash).getComponent().getClassName());
    }

    @Test
    public void disagreeClosesDialogAndEndsApp() {
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // -1 marks that exit was never called; the manager records the status and throws, so the
        // JVM does not actually exit.
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so the rest of the test runs normally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.findViewById(R.id.btn_disagree).performClick();
        } catch (SecurityException expected) {
        } finally {
            // Removing the manager in finally keeps it from affecting any later code.
            System.setSecurityManager(null);
        }
        // Status 0 shows that exit was requested as a normal termination.
        assertEquals(0, exitStatus[0]);
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        // Disagreeing must not store consent.
        assertFalse(PrefUtils.getBoolean(context, "agreePolicy", false));
    }
}
