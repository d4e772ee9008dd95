/*
 * Robolectric tests of MainActivity. The WebView must load the configured url.
 * AndroidBug5497Workaround must pad the scroll view as the visible frame shrinks, clear the
 * padding as it grows, and apply a given y offset only once. A download started by the page must
 * land in the Download folder, carry the page's User-Agent and raise a toast naming the path.
 * setVisibleHeight imitates the keyboard by shrinking the display and forcing a layout pass.
 */
package com.alrelio.snowapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.alrelio.snowapp.common.AndroidBug5497Workaround;
import com.alrelio.snowapp.common.DownloadTaskTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void webViewLoadsConfiguredAddress() throws Exception {
        MainActivity main = launch();
        Properties config = new Properties();
        config.load(main.getAssets().open("appConfig"));
        WebView webView = main.findViewById(R.id.activity_main_webview);
        assertEquals(config.getProperty("url"), shadowOf(webView).getLastLoadedUrl());
    }

    /** Shrinks the visible frame as the soft keyboard does, then runs a layout pass. */
    private static void setVisibleHeight(MainActivity main, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        main.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // Idling runs anything posted to the main thread during the layout pass, before the
        // assertions read padding or scroll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyboardPadsScrollViewAndClearsPaddingWhenItHides() {
        MainActivity main = launch();
        View scrollView = main.findViewById(R.id.activity_main_scrollview);
        int root = main.getWindow().getDecorView().getHeight();
        // A drop of one sixth gives no padding. A drop to half gives the hidden height less 173;
        // for example, a root of 1200 gives 600 - 173 = 427.
        setVisibleHeight(main, root - root / 6);
        assertEquals(0, scrollView.getPaddingBottom());
        setVisibleHeight(main, root / 2);
        assertEquals(root - root / 2 - 173, scrollView.getPaddingBottom());
        // Restoring the full height must set the padding back to 0.
        setVisibleHeight(main, root);
        assertEquals(0, scrollView.getPaddingBottom());
    }

    @Test
    public void givenOffsetIsScrolledToOnce() {
        MainActivity main = launch();
        // Robolectric's WebView measures 0 high, so a tall plain view under the same id gives the page a scroll range.
        ScrollView scrollView = new ScrollView(main);
        scrollView.setId(R.id.activity_main_scrollview);
        View page = new View(main);
        page.setId(R.id.activity_main_webview);
        page.setMinimumHeight(5000);
        scrollView.addView(page);
        // assistActivity is called after this, so it finds these replacement views by their ids.
        main.setContentView(scrollView);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject offset = new JSONObject();
        offset.put("y", 50);
        AndroidBug5497Workaround.assistActivity(main, offset);
        int root = main.getWindow().getDecorView().getHeight();

        setVisibleHeight(main, root / 2);
        // The first shrink scrolls to the requested y of 50.
        assertEquals(50, scrollView.getScrollY());
        // After a manual scroll to 10, a later resize must leave it there, because the offset is
        // applied once only.
        scrollView.setScrollY(10);
        setVisibleHeight(main, root / 2 + 20);
        assertEquals(10, scrollView.getScrollY());
    }

    @Test
    public void pageDownloadIsSavedUnderDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = launch();
        WebView webView = main.findViewById(R.id.activity_main_webview);
        try (DownloadTaskTest.Server server = new DownloadTaskTest.Server()) {
            // Calls the registered listener directly, as the WebView would, with no
            // Content-Disposition, so the file name comes from the URL.
            shadowOf(webView).getDownloadListener().onDownloadStart(server.url + "/report.txt", "SnowAgent", null, "text/plain", 4);
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.txt");
            // The toast appears only after the background download ends, so the test waits for it
            // before reading the file.
            DownloadTaskTest.awaitMainLooper(() -> ShadowToast.getLatestToast() != null);
            assertEquals("data", new String(Files.readAllBytes(saved.toPath())));
            assertEquals("SnowAgent", server.userAgent);
            assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getPath()));
        }
    }
}
