/*
 * Serves a fake latest-release answer from a local HTTP server and points UpdateChecker at it
 * through the system property. The tests then drive the launcher's update prompt. The server
 * counts requests and returns whatever answer holds at that moment, so a test can change the
 * release between launches. The count and the answer start fresh for each test, and the property
 * is set back afterwards.
 */
package com.talranor.darkwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Tag v1.2.0 is newer than the installed 1.0.0: the v is dropped, then 1 equals 1 and 2 beats
     * 0. The first asset is not an .apk, so the second link is the one offered.
     */
    private static final String APK = "{\"tag_name\":\"v1.2.0\",\"name\":\"Launcher 1.2\",\"body\":\"Faster import.\","
            + "\"html_url\":\"http://127.0.0.1/page\",\"assets\":[{\"name\":\"notes.txt\",\"browser_download_url\":\"http://127.0.0.1/n\"},"
            + "{\"name\":\"dw.apk\",\"browser_download_url\":\"http://127.0.0.1/dw.apk\"}]}";

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the server's handler thread reads it while the test thread replaces it.
     */
    private volatile String answer = APK;
    /**
     * Read when the test object is built, before serve replaces it, so stop can put it back.
     */
    private final String property = System.getProperty(UpdateChecker.RELEASES_PROPERTY);

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latest", exchange -> {
            requests.incrementAndGet();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // Answers 200, the only code the fetch accepts, with the exact body length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(UpdateChecker.RELEASES_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/latest");
    }

    @After
    public void stop() {
        server.stop(0);
        System.setProperty(UpdateChecker.RELEASES_PROPERTY, property);
    }

    private static boolean prompt() {
        return Screen.dialog() != null && Screen.dialog().isShowing() && Screen.title().equals("Update available");
    }

    @Test
    public void launchOffersNewerReleaseAndSkipSilencesIt() throws Exception {
        LauncherActivity a = Screen.launch().get();
        Screen.settle();
        assertTrue(prompt());
        assertEquals("Launcher 1.2 is available (you have 1.0.0).\n\nWhat's new:\nFaster import."
                + "\n\nInstall it over this one: your settings and saves stay.", Screen.message());
        // The positive button opens the .apk asset's link with a view intent.
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/dw.apk", view.getDataString());

        // Renaming the only .apk asset leaves the release without one, so the same button opens
        // the release page instead.
        answer = APK.replace("dw.apk\"", "dw.zip\"");
        a = Screen.launch().get();
        Screen.settle();
        Screen.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1/page", shadowOf(a).getNextStartedActivity().getDataString());

        Screen.launch();
        Screen.settle();
        // The neutral button skips this tag. The next launch still fetches, which makes four
        // requests, but the startup check no longer reports it.
        Screen.press(AlertDialog.BUTTON_NEUTRAL);
        Screen.launch();
        Screen.settle();
        assertEquals(4, requests.get());
        assertFalse(prompt());
    }

    @Test
    public void checkNowReportsSkippedReleaseLatestAndFailure() throws Exception {
        LauncherActivity a = Screen.launch().get();
        Screen.settle();
        Screen.press(AlertDialog.BUTTON_NEUTRAL);
        // A manual check ignores the skipped tag, so the prompt appears again.
        Screen.option(a, 8);
        Screen.settle();
        assertTrue(prompt());
        Screen.press(AlertDialog.BUTTON_NEGATIVE);

        // Equal versions compare equal part by part, so nothing is newer and the check reports the
        // installed version.
        answer = APK.replace("v1.2.0", "v1.0.0");
        Screen.option(a, 8);
        Screen.settle();
        assertEquals("No update", Screen.title());
        assertEquals("You have the latest version (1.0.0).", Screen.message());
        Screen.press(AlertDialog.BUTTON_POSITIVE);

        // With the server stopped the request fails, and the failure has its own dialog.
        server.stop(0);
        Screen.option(a, 8);
        Screen.settle();
        assertEquals("Update check failed", Screen.title());
    }

    @Test
    public void startupCheckTurnedOffMakesNoRequest() throws Exception {
        LauncherActivity a = Screen.launch().get();
        Screen.settle();
        Screen.press(AlertDialog.BUTTON_NEGATIVE);
        // Entry 7 with pick 1 turns the startup check off. The relaunch makes no request, so the
        // count stays at 1.
        Screen.option(a, 7);
        Screen.pick(1);
        assertFalse(UpdateChecker.startupCheck(a));
        Screen.launch();
        Screen.settle();
        assertEquals(1, requests.get());
        assertFalse(prompt());
    }
}
