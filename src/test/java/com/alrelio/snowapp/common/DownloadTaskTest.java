/*
 * Robolectric tests of DownloadTask's failure path, plus helpers that MainActivityTest also uses.
 * Server is a local HTTP endpoint that always returns the four bytes "data". awaitMainLooper polls
 * while running posted main-thread work. Each download resets the shared result slots, waits for
 * onFailed, then idles once more to catch any late onSuccess.
 */
package com.alrelio.snowapp.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /** An HTTP server on localhost that answers every path with "data" and keeps the User-Agent it was sent. */
    public static class Server implements AutoCloseable {
        private final HttpServer server;
        public final String url;
        /**
         * volatile because the server thread writes it and the test thread reads it.
         */
        public volatile String userAgent;

        public Server() throws Exception {
            // Port 0 lets the OS pick a free port; the chosen port is read back into url.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                // A content length of 4 matches the four bytes of "data".
                exchange.sendResponseHeaders(200, 4);
                exchange.getResponseBody().write("data".getBytes());
                exchange.close();
            });
            server.start();
            url = "http://localhost:" + server.getAddress().getPort();
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** Runs the main looper until the condition holds: the task works on a background thread. */
    public static void awaitMainLooper(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Idling after each sleep delivers callbacks posted to the main looper, so the
            // condition can change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Single-element arrays let the anonymous listener store results that the test then reads.
     */
    private final String[] success = new String[1];
    private final Exception[] failure = new Exception[1];

    private final DownloadTask.OnTaskListener listener = new DownloadTask.OnTaskListener() {
        @Override
        public void onFailed(Exception e) {
            failure[0] = e;
        }

        @Override
        public void onSuccess(String path) {
            success[0] = path;
        }
    };

    @Test
    public void failedDownloadsReportFailureOnly() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String closedServer;
        // The server is closed before the download, so the request goes to a port with nothing
        // listening.
        try (Server server = new Server()) {
            closedServer = server.url;
        }
        download(closedServer);

        // With storage reported as removed, a download from a live server is still expected to
        // fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try (Server server = new Server()) {
            download(server.url);
        }
    }

    private void download(String url) throws Exception {
        success[0] = null;
        failure[0] = null;
        new DownloadTask(listener).execute(url + "/file.bin", new File(folder.getRoot(), "file.bin").getPath());
        awaitMainLooper(() -> failure[0] != null);
        // The extra sleep and idle give any onSuccess a chance to be delivered, so the null check
        // means something.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(success[0]);
    }
}
