/*
 * Tests sign-up on JoinActivity against a TradingServer, reached the way a user reaches it:
 * launch, log-in screen, then its register link. Setup builds JoinActivity from the very intent
 * the login screen started, and keeps that intent so a test can later hand a result back to login.
 * register fills every field and presses register. Tests then wait for the alert and compare its
 * title, its message and the server's account map. The cancel test points each ServerConfig's
 * notify port at a socket that never replies, so the request stays open until its progress dialog
 * is cancelled.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.brilaria.daolmini.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import app.notice.PushHandler;
import app.protocol.ServerConfig;
import stub.TradingServer;

// Issue 8: signing up on the screen Register opens from the login screen, against the stand-in.
@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {
    private TradingServer server;
    private LoginActivity login;
    private JoinActivity join;
    /**
     * The intent the login screen started; it is passed back through receiveResult when the join
     * screen closes.
     */
    private Intent intent;

    @Before
    public void joinScreen() throws Exception {
        server = AppStart.standIn(new TradingServer());
        // AppStart.login takes the launched intro screen and returns the login screen it led to.
        login = AppStart.login(AppStart.launch());
        login.findViewById(R.id.tv_register).performClick();
        intent = shadowOf(login).getNextStartedActivity();
        // Confirms the click started the join screen before that intent is used to build one.
        assertEquals(JoinActivity.class.getName(), intent.getComponent().getClassName());
        join = Robolectric.buildActivity(JoinActivity.class, intent).setup().get();
    }

    @After
    public void stop() throws Exception {
        AppStart.stop(server);
    }

    /** Fills the form as a new user would and registers. */
    private void register(String id) {
        join.idInput.setText(id);
        join.password1Input.setText("abcd1234");
        join.password2Input.setText("abcd1234");
        join.nameInput.setText("박신입");
        join.emailInput.setText("newbie@example.com");
        join.mobileInput.setText("010-1234-5678");
        // Spinner position 2; the first test checks that the server stored the bank name at that
        // position.
        join.bankSpinner.setSelection(2);
        join.accountInput.setText("110-987-654321");
        join.ownerInput.setText("박신입");
        join.findViewById(R.id.btn_register).performClick();
    }

    private String alertTitle() {
        // The title sits in the alert's own tv_title view, next to the messageView read elsewhere.
        return ((TextView) join.alertDialog.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void aGoodFormRegistersAndClosingTheAlertReturnsToTheLoginScreen() {
        register("newbie01");
        AppStart.idleUntil(() -> join.alertDialog != null);
        assertEquals(join.getString(R.string.success), alertTitle());
        assertEquals("박신입님, 가입되었습니다. 아이디 newbie01로 로그인해 주세요.", join.alertDialog.messageView.getText().toString());
        TradingServer.Account account = server.accounts.get("newbie01");
        assertEquals("abcd1234", account.password);
        assertEquals("신한은행", account.bankName);
        assertEquals("110-987-654321", account.bankAccount);
        // A completed sign-up leaves the push connection not running, so the user still has to log
        // in.
        assertFalse(PushHandler.getInstance().isTaskRunning());

        join.alertDialog.findViewById(R.id.btn_negative).performClick();
        AppStart.idleUntil(join::isFinishing);
        // Delivers the join screen's cancelled result to the login screen, which must then focus
        // its id field.
        shadowOf(login).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(login.userIdInput.hasFocus());
    }

    @Test
    public void aTakenIdShowsTheServersRefusalAndStays() {
        // Read first, so the test can show that a refused sign-up left the existing account's
        // password unchanged.
        String before = server.accounts.get("trader02").password;
        register("trader02");
        AppStart.idleUntil(() -> join.alertDialog != null);
        assertEquals(join.getString(R.string.failed), alertTitle());
        assertEquals("이미 사용 중인 아이디입니다: trader02", join.alertDialog.messageView.getText().toString());
        assertEquals(before, server.accounts.get("trader02").password);
        join.alertDialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(join.isFinishing());
    }

    @Test
    public void cancellingTheProgressStopsTheTaskAndCloseClosesTheScreen() throws Exception {
        // a server that takes the connection and never answers, so the progress shows until cancelled
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The socket never calls accept, but the system still completes a connection into its
            // backlog of one. The client therefore connects and waits for an answer that never
            // arrives.
            for (Object config : ServerConfig.instances) {
                ((ServerConfig) config).notifyPort = silent.getLocalPort();
            }
            register("newbie01");
            // Set right after the click, so the request starts on the click itself, before any
            // looper idling.
            assertNotNull(PushHandler.getInstance().currentTask);
            // Cancelling must clear both the dialog and the task and show no alert.
            join.progressDialog.cancel();
            AppStart.idleUntil(() -> join.progressDialog == null);
            assertNull(PushHandler.getInstance().currentTask);
            assertNull(join.alertDialog);
        }
        join.findViewById(R.id.btn_close).performClick();
        assertTrue(join.isFinishing());
    }
}
