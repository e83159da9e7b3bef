/*
 * Tests logging in on the LoginActivity that AppStart reaches through launch, against a
 * TradingServer. A good login starts MainActivity, finishes the login screen, shows a welcome
 * toast and leaves PushHandler running with the account's data, products loaded and
 * AppConfig.apiType set. A wrong password keeps the screen open and shows the server's answer.
 * When server.updateFiles lists a file, the login downloads it into a temp folder under the
 * external cache and starts an install intent instead of the main screen. A plain file standing
 * where that folder goes makes the login fail.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.brilaria.daolmini.R;

import java.io.File;
import java.nio.file.Files;

import app.config.EnvSetting;
import app.notice.PushHandler;
import app.trade.market.ProductLoader;
import config.AppConfig;
import model.LoginResult;
import stub.TradingServer;
import trade.data.TradeApi;

// Issue 7: logging in on the login screen the start opens, against the stand-in's three servers.
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private TradingServer server;
    private LoginActivity login;

    @Before
    public void loginScreen() throws Exception {
        server = AppStart.standIn(new TradingServer());
        login = AppStart.login(AppStart.launch());
    }

    @After
    public void stop() throws Exception {
        AppStart.stop(server);
    }

    /**
     * Types both fields and presses tv_login; the result arrives asynchronously, so callers wait
     * afterwards.
     */
    private void logIn(String id, String password) {
        login.userIdInput.setText(id);
        login.passwordInput.setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    /**
     * Waits for a recorded start and takes it, so each call returns a different start.
     */
    private Intent nextStarted() {
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void aGoodLoginOpensTheMainScreenWithThePushConnectionOpen() {
        logIn("trader01", "pass1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("김다올님, 환영합니다.", ShadowToast.getTextOfLatestToast());
        PushHandler push = PushHandler.getInstance();
        assertTrue(push.isTaskRunning());
        assertEquals("김다올", push.clientName);
        assertEquals(50000000L, push.balance);
        assertEquals("999-01-234567", push.getEnv(EnvSetting.ENV_BANK_ACCOUNT));
        assertEquals("101X9000", ProductLoader.getInstance().findById(1).code);
        assertEquals(TradeApi.TRDAPI_XING, AppConfig.apiType);
    }

    @Test
    public void aWrongPasswordShowsTheServersAnswerAndStaysOnLogin() {
        logIn("trader01", "wrong999");
        AppStart.idleUntil(() -> login.alertDialog != null);
        // The message is connect_server_failed followed by the LoginResult description and the
        // code 7 in parentheses.
        assertEquals(login.getString(R.string.connect_server_failed) + "("
                + LoginResult.BDN_LOGIN_INVALID_ID_OR_PASSWORD.getDescription() + ", 7)",
                login.alertDialog.messageView.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aNewerFileListedByTheUpdateServerIsDownloadedWholeAndInstalled() throws Exception {
        // Registers this file name with the value 40000 on the server before logging in.
        server.updateFiles.put("daolmini_23120101.apk", 40000);
        logIn("trader01", "pass1234");
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is expected at externalCacheDir/temp/<name>, and it must match the server's
        // bytes in full.
        File file = new File(new File(login.getExternalCacheDir(), "temp"), "daolmini_23120101.apk");
        assertArrayEquals(server.updateFile("daolmini_23120101.apk"), Files.readAllBytes(file.toPath()));
        // The update replaces the login, so the push connection is not left running.
        assertFalse(PushHandler.getInstance().isTaskRunning());
    }

    // a download that can't be written (a file stands where its folder goes) fails the login
    @Test
    public void anUpdateThatCanNotBeWrittenIsAFailedLogin() throws Exception {
        server.updateFiles.put("daolmini_23120101.apk", 40000);
        File temp = new File(login.getExternalCacheDir(), "temp");
        // Emptied first because File.delete removes a directory only when it is empty.
        app.ui.ServerEndpoints.cleanDirectory(temp);
        temp.delete();
        // An empty file at that path stops the temp folder from being created, which makes the
        // download fail.
        Files.write(temp.toPath(), new byte[0]);
        try {
            logIn("trader01", "pass1234");
            AppStart.idleUntil(() -> login.alertDialog != null);
        } finally {
            // Removed in finally, so the blocking file goes away even if the wait fails.
            temp.delete();
        }
        // Only the connect_server_failed prefix is checked, not the rest of the message.
        assertTrue(login.alertDialog.messageView.getText().toString().startsWith(login.getString(R.string.connect_server_failed)));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
