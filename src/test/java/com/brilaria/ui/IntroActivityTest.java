/*
 * Checks that IntroActivity, started through AppStart.launch, reads the server page a
 * TradingServer serves and then does one of two things: it starts LoginActivity with a
 * ServerConfig built from a matching line and finishes, or it shows a retry alert that finishes it
 * only when dismissed. Each test gets its own TradingServer from setup, which stop() shuts down
 * afterwards. Tests edit serverList or header before launching, and the served page then reflects
 * the edit. Outcomes are read from Robolectric's record of started activities and from the static
 * ServerConfig.instances list.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import com.brilaria.daolmini.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.protocol.ServerConfig;
import config.AppConfig;
import stub.TradingServer;

// Issue 6: IntroActivity, launched as the launcher does, finds its servers on the stand-in's page.
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * The server for the current test; tests change its serverList or header before launch so the
     * page changes with them.
     */
    private TradingServer server;

    @Before
    public void standIn() throws Exception {
        // The server returned by standIn is kept so that stop() receives that same object.
        server = AppStart.standIn(new TradingServer());
    }

    @After
    public void stop() throws Exception {
        AppStart.stop(server);
    }

    /**
     * Polls until a start is recorded, since the page is read asynchronously. It then takes that
     * start with getNextStartedActivity, so a later peek sees only starts made after it.
     */
    private static String nextScreen(IntroActivity intro) {
        AppStart.idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        return shadowOf(intro).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aMatchingServerOpensTheLoginScreenWithItsPorts() {
        IntroActivity intro = AppStart.launch();
        assertEquals(LoginActivity.class.getName(), nextScreen(intro));
        assertTrue(intro.isFinishing());
        // The unchanged page must give exactly one config, with the loopback host and the four
        // ports this TradingServer reports.
        assertEquals(1, ServerConfig.instances.size());
        ServerConfig found = (ServerConfig) ServerConfig.instances.get(0);
        assertEquals("127.0.0.1", found.host);
        assertEquals(server.commandPort, found.commandPort);
        assertEquals(server.dataPort(), found.dataPort);
        assertEquals(server.streamPort(), found.streamPort);
        assertEquals(server.notifyPort(), found.notifyPort);
    }

    @Test
    public void withNoMatchingLineTheRetryAlertShowsAndDismissingItEndsIntro() {
        // Tab-separated columns; neither of the first two columns names this app, so no line
        // matches and no config is made.
        server.serverList.set(0, "OTHERAPP\tother\tstand-in\t-\t127.0.0.1");
        retryAlertEndsIntro();
    }

    // a page cut off before its end marker finds no server either
    @Test
    public void aPageWithoutTheEndMarkerGivesTheRetryAlert() throws Exception {
        // The handler serves this text cut just before its last "<p>[", which relies on the page
        // containing that string.
        String page = server.page();
        // Port 0 lets the system choose a free port, read back through getAddress().getPort() when
        // the preference is written.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            byte[] body = page.substring(0, page.lastIndexOf("<p>[")).getBytes(StandardCharsets.UTF_8);
            // The length given is that of the UTF-8 bytes, not the characters, so the fixed-length
            // response matches what is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cut.start();
        // Storing the cut server's URL under AppStart.FIRST_ADDRESS points the launch at it;
        // commit() writes synchronously, so the value is in place before launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppStart.FIRST_ADDRESS, "http://127.0.0.1:" + cut.getAddress().getPort() + "/").commit();
        try {
            retryAlertEndsIntro();
        } finally {
            // Runs in finally, so a failed assertion still frees the port; the 0 means stop
            // without waiting for open exchanges.
            cut.stop(0);
        }
    }

    /**
     * Shared by both no-match cases: nothing is configured, and the activity stays open until the
     * alert's negative button is pressed.
     */
    private static void retryAlertEndsIntro() {
        IntroActivity intro = AppStart.launch();
        AppStart.idleUntil(() -> intro.alertDialog != null);
        assertEquals(intro.getString(R.string.query_info_error_retry_after), intro.alertDialog.messageView.getText().toString());
        assertTrue(ServerConfig.instances.isEmpty());
        assertFalse(intro.isFinishing());
        intro.alertDialog.findViewById(R.id.btn_negative).performClick();
        // Runs the work the click posted on the main looper; the finishing check only holds after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void anotherInstalledFlavourIsOfferedForUninstall() throws Exception {
        // The first column matches this app, but the second names another flavour, which is what
        // triggers the uninstall offer.
        server.serverList.set(0, "DAOLMINI\tdaolpro\tstand-in\t-\t127.0.0.1");
        // Adding an activity with a MAIN/LAUNCHER filter under that package makes the package look
        // installed and launchable.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName other = new ComponentName("com.brilaria.daolpro", IntroActivity.class.getName());
        packages.addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(other, launcher);

        IntroActivity intro = AppStart.launch();
        // The delete intent is started for a result, so it sits in the for-result queue, not the
        // plain one nextScreen reads.
        AppStart.idleUntil(() -> shadowOf(intro).peekNextStartedActivityForResult() != null);
        Intent delete = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.brilaria.daolpro", delete.getDataString());
        // EXTRA_RETURN_RESULT asks the uninstaller to report back; receiveResult below plays that
        // report with RESULT_OK.
        assertTrue(delete.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
        // once it is removed the start goes on to the login screen
        shadowOf(intro).receiveResult(delete, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), nextScreen(intro));
    }

    @Test
    public void theListIsCutFromThePageAndOnlyMatchingLinesPastTheHeaderCount() {
        // the stand-in's page breaks the Base64 with <br> and CR/LF inside <p> paragraphs between
        // the markers
        server.header = "DAOLMINI\theader\t-\t-\t10.0.0.1";
        // Of these five lines, the '#' line and the blank are skipped. The third matches in its
        // first column and the fifth in its second, which gives the count of two asserted below.
        server.serverList.clear();
        server.serverList.addAll(Arrays.asList("# DAOLMINI\tcomment\t-\t-\t10.0.0.2", "",
                "DAOLMINI\tdaolmini\t-\t-\tlocalhost", "OTHERAPP\tother\t-\t-\t10.0.0.3",
                "OTHERAPP\tDAOLMINI\t-\t-\t127.0.0.1"));
        IntroActivity intro = AppStart.launch();
        assertEquals(LoginActivity.class.getName(), nextScreen(intro));
        // the header and the '#' line are skipped; a line matches in its first or second column
        assertEquals(2, ServerConfig.instances.size());
        // a host name is resolved to its IPv4 address
        assertEquals("127.0.0.1", ((ServerConfig) ServerConfig.instances.get(0)).host);
        // the last match names the brand ("DAOLMINI" is this package's own, so no uninstall)
        assertEquals("DAOLMINI", AppConfig.brandCode);
    }
}
