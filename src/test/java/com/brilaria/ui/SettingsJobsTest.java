/*
 * Opens the settings screen after logging in to a local TradingServer and exercises both of its
 * tabs. The password tab covers a change, its client-side checks and a server refusal. The other
 * tab covers the overnight switch, mileage exchange, leverage choice and order-alert toggles.
 * startAndLogIn only creates the server and takes trader01's account. Each test logs in through
 * openSettings, which must run before passwordTab or etcTab. Results are read from the alert
 * AppStart shows, the shared PushHandler values and the server's account fields; overnightRequests
 * shows what was or was not sent.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brilaria.daolmini.R;
import com.brilaria.ui.setting.SettingsFragment;

import java.util.Arrays;
import java.util.Collections;

import app.notice.PushHandler;
import app.settings.ChangePasswordFragment;
import app.settings.EtcSettingsFragment;
import config.AppConfig;
import config.FeatureFlags;
import stub.TradingServer;

// Issue 14: the settings screen the drawer opens (nav_settings) and its two tabs, against the stand-in.
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    // The hidden preference key the settings store the order-alert sound under (used as it is; the
    // popup's is AppStart.NO_POPUP)
    private static final String SOUND_ON = "P7D5LTM8LRL5MSLTN6M5M6L6LTM6N6LRMSLTM6M7N6MWM5MVM8L6";

    /**
     * The server the app talks to; stop() shuts it down after each test.
     */
    private TradingServer server;
    /**
     * trader01's account on the server. Its password, overnight, mileage, balance and leverage are
     * what the server stored, and overnightRequests lists each overnight value it received, in
     * order.
     */
    private TradingServer.Account trader;
    /**
     * Set by openSettings; null until a test calls it.
     */
    private MainActivity main;
    private SettingsFragment settings;

    @Before
    public void startAndLogIn() throws Exception {
        server = AppStart.standIn(new TradingServer());
        trader = server.accounts.get("trader01");
    }

    @After
    public void stop() throws Exception {
        // orderAlertSound is static and outlives each test, so it is reset here; the toggle test
        // leaves it true.
        AppConfig.orderAlertSound = false;
        AppStart.stop(server);
    }

    // Logs in and opens the settings from the drawer's item
    private void openSettings(String id, String password) {
        // Logs in with the given credentials, then navigates to nav_settings as the drawer item
        // would.
        main = AppStart.main(AppStart.login(AppStart.launch()), id, password);
        main.navController.navigate(R.id.nav_settings);
        AppStart.idleUntil(() -> AppStart.shown(main) instanceof SettingsFragment);
        settings = (SettingsFragment) AppStart.shown(main);
    }

    private ChangePasswordFragment passwordTab() {
        // The password tab is the adapter's first fragment and is shown first, so no click is
        // needed; the test only waits for its view.
        ChangePasswordFragment tab = (ChangePasswordFragment) settings.settingsAdapter.fragments.get(0);
        AppStart.idleUntil(() -> tab.getView() != null);
        return tab;
    }

    private EtcSettingsFragment etcTab() {
        // The etc tab is the adapter's second fragment. Its fields are read right after, so the
        // test waits until it is resumed and has a view.
        settings.getView().findViewById(R.id.btn_tab_etc_settings).performClick();
        EtcSettingsFragment tab = (EtcSettingsFragment) settings.settingsAdapter.fragments.get(1);
        AppStart.idleUntil(() -> tab.isResumed() && tab.getView() != null);
        return tab;
    }

    /**
     * Casts to TextView, so it also reads EditText fields.
     */
    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /**
     * Fills all three fields and presses change; callers read the outcome through
     * AppStart.alertShown.
     */
    private void changePassword(ChangePasswordFragment tab, String current, String changed, String repeat) {
        tab.currentPasswordField.setText(current);
        tab.newPasswordField.setText(changed);
        tab.confirmPasswordField.setText(repeat);
        tab.getView().findViewById(R.id.btn_change).performClick();
    }

    @Test
    public void theScreenOpensWithItsTwoTabsAndTheServersBanner() {
        openSettings("trader01", "pass1234");
        View view = settings.getView();
        assertEquals(View.VISIBLE, settings.bannerText1.getVisibility());
        assertEquals("다올미니 모의투자", text(settings.bannerText1));
        // The banner text is opaque red in ARGB.
        assertEquals(0xFFFF0000, settings.bannerText1.getCurrentTextColor());
        assertEquals(View.INVISIBLE, settings.bannerText2.getVisibility());
        assertEquals(0, settings.settingsPager.getCurrentItem());
        assertTrue(settings.tabPasswordButton.isSelected());
        assertNotNull(passwordTab().getView());
        etcTab();
        assertEquals(1, settings.settingsPager.getCurrentItem());
        assertTrue(settings.tabEtcButton.isSelected());
        assertFalse(settings.tabPasswordButton.isSelected());
        // view was taken before the tab switch, and its password tab button returns the pager to
        // page 0.
        view.findViewById(R.id.btn_tab_change_password).performClick();
        assertEquals(0, settings.settingsPager.getCurrentItem());
    }

    @Test
    public void aChangedPasswordIsStoredByTheServer() {
        openSettings("trader01", "pass1234");
        changePassword(passwordTab(), "pass1234", "newpw77!", "newpw77!");
        assertEquals("비밀번호가 변경되었습니다.", AppStart.alertShown(main));
        // The new password reached the server's account, not only the screen.
        assertEquals("newpw77!", trader.password);
    }

    @Test
    public void overnightOnThenOffReachesTheStandInOnceEach() {
        openSettings("trader01", "pass1234");
        EtcSettingsFragment tab = etcTab();
        assertFalse(tab.overnightSwitch.isChecked());
        assertEquals("5,000,000", text(tab.proofKospiFuturesText));

        tab.overnightSwitch.performClick();
        assertEquals("오버나잇이 설정되었습니다.", AppStart.alertShown(main));
        // PushHandler.overnight follows each answer: 1 after switching on, 0 after switching off.
        assertEquals(1, PushHandler.getInstance().overnight);
        assertTrue(tab.overnightSwitch.isChecked());

        tab.overnightSwitch.performClick();
        assertEquals("오버나잇이 해제되었습니다.", AppStart.alertShown(main));
        assertEquals(0, PushHandler.getInstance().overnight);
        assertFalse(tab.overnightSwitch.isChecked());
        // Exactly one request per click reached the server, in order: on (1), then off (0).
        assertEquals(Arrays.asList(1, 0), trader.overnightRequests);
    }

    @Test
    public void aMileageExchangeMovesMileageToBalance() {
        openSettings("trader01", "pass1234");
        EtcSettingsFragment tab = etcTab();
        // Amounts are shown with thousands separators; 25,000 is trader01's mileage at the start.
        assertEquals("25,000", text(tab.accumulatedMileageField));

        // Copies the whole accumulated mileage into the request field.
        tab.getView().findViewById(R.id.btn_all_mileage).performClick();
        assertEquals("25,000", text(tab.requestMileageField));
        tab.getView().findViewById(R.id.btn_request_change_mileage).performClick();
        // The progress dialog is up while the exchange is pending and gone once the result is
        // shown.
        assertNotNull(main.progressDialog);
        assertEquals("마일리지 25000원을 잔고로 전환했습니다.", AppStart.alertShown(main));
        assertEquals(0L, PushHandler.getInstance().mileage);
        // The balance grows by exactly the exchanged mileage: 50,000,000 + 25,000 = 50,025,000.
        assertEquals(50025000L, PushHandler.getInstance().balance);
        assertEquals("0", text(tab.accumulatedMileageField));
        assertNull(main.progressDialog);
        assertEquals(0L, trader.mileage);
        assertEquals(50025000L, trader.balance);
    }

    @Test
    public void aLeverageChangeIsStored() {
        openSettings("trader01", "pass1234");
        EtcSettingsFragment tab = etcTab();
        assertEquals("1 : 10", text(tab.currentLeverageText));
        // At 1 : 10 the spinner holds the two other choices, with 1 : 20 at position 1.
        assertEquals(2, tab.leverageSpinner.getCount());
        assertEquals("1 : 20", tab.leverageSpinner.getItemAtPosition(1));

        tab.leverageSpinner.setSelection(1);
        tab.leverageButton.performClick();
        assertEquals("레버리지를 1 : 20(으)로 변경했습니다.", AppStart.alertShown(main));
        assertEquals(20, trader.leverage);
        // PushHandler's contractMultiplier follows the new leverage, 20.
        assertEquals(20, PushHandler.getInstance().contractMultiplier);
        assertEquals("1 : 20", text(tab.currentLeverageText));
        // After the change the spinner lists the choices other than 1 : 20, so 1 : 10 takes
        // position 1.
        assertEquals("1 : 10", tab.leverageSpinner.getItemAtPosition(1));
    }

    @Test
    public void theOrderAlertTogglesAreStoredUnderTheirKeys() {
        openSettings("trader01", "pass1234");
        EtcSettingsFragment tab = etcTab();
        // The popup switch starts checked and the sound switch unchecked. One click each sets
        // NO_POPUP and the sound key to true.
        assertTrue(tab.orderAlertPopupSwitch.isChecked());
        assertFalse(tab.orderAlertSoundSwitch.isChecked());

        tab.orderAlertPopupSwitch.performClick();
        tab.orderAlertSoundSwitch.performClick();
        assertTrue(FeatureFlags.getBoolean(AppStart.NO_POPUP));
        assertTrue(FeatureFlags.getBoolean(SOUND_ON));
        assertTrue(AppConfig.orderAlertSound);
        // Neither toggle sends an overnight request to the server.
        assertEquals(Collections.emptyList(), trader.overnightRequests);
    }

    // Rules: each failed check shows its message and sends nothing; the server refuses a wrong
    // current password with its own message.
    @Test
    public void thePasswordChecks() {
        openSettings("trader01", "pass1234");
        ChangePasswordFragment tab = passwordTab();
        // Each case trips one screen check in turn: an empty current password, an empty new
        // password, a mismatched repeat, fewer than four characters, and letters outside the
        // allowed set.
        changePassword(tab, "", "abcd", "abcd");
        assertEquals(main.getString(R.string.input_request_info), AppStart.alertShown(main));
        changePassword(tab, "pass1234", "", "");
        assertEquals(main.getString(R.string.input_request_info), AppStart.alertShown(main));
        changePassword(tab, "pass1234", "abcd", "abce");
        assertEquals(main.getString(R.string.incorrect_new_password), AppStart.alertShown(main));
        changePassword(tab, "pass1234", "abc", "abc");
        assertEquals(main.getString(R.string.password_is_upper_4), AppStart.alertShown(main));
        changePassword(tab, "pass1234", "비밀번호1", "비밀번호1");
        assertEquals(main.getString(R.string.password_is_alphanumeric_and_special_char), AppStart.alertShown(main));
        // None of the failed checks reached the server, so its password is unchanged.
        assertEquals("pass1234", trader.password);

        // A well-formed change with a wrong current password passes the screen's checks, and the
        // server's refusal message is shown as it is.
        changePassword(tab, "wrong999", "abcd", "abcd");
        assertEquals("현재 비밀번호가 일치하지 않습니다.", AppStart.alertShown(main));
        assertEquals("pass1234", trader.password);

        // The reset button clears all three fields.
        tab.getView().findViewById(R.id.btn_init_all).performClick();
        assertEquals("", text(tab.currentPasswordField));
        assertEquals("", text(tab.newPasswordField));
        assertEquals("", text(tab.confirmPasswordField));
    }

    // Rules: a request's result refreshes the overnight row, and showing the server's value sends
    // nothing back.
    @Test
    public void aRequestResultRefreshesTheOvernightRowWithoutSendingItBack() throws Exception {
        openSettings("trader01", "pass1234");
        EtcSettingsFragment tab = etcTab();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ll_overnight).getVisibility());
        assertFalse(tab.overnightSwitch.isChecked());

        // The broker turns overnight on for the account; the row shows it with the next request's result.
        stub.Settings.changeOvernight(server, "trader01", 1);
        // Waits until the app's PushHandler holds the value the server now has.
        AppStart.idleUntil(() -> PushHandler.getInstance().overnight == 1);
        // Any request's result refreshes the row; here it is a leverage change to 1 : 5, at
        // spinner position 0.
        tab.leverageSpinner.setSelection(0);
        tab.leverageButton.performClick();
        assertEquals("레버리지를 1 : 5(으)로 변경했습니다.", AppStart.alertShown(main));
        // The switch now shows the server's value.
        assertTrue(tab.overnightSwitch.isChecked());
        assertEquals("3,000,000", text(tab.proofForeignFuturesText));
        // Setting the switch from a result sent no request back, and the server's overnight stays
        // 1.
        assertEquals(Collections.emptyList(), trader.overnightRequests);
        assertEquals(1, trader.overnight);
    }

    // Rules: a mileage amount at or under the minimum is refused on the screen and not sent; one past
    // the accumulated mileage is refused by the server with its message.
    @Test
    public void mileageAmountsOutsideTheLimitsAreRefused() {
        openSettings("trader01", "pass1234");
        EtcSettingsFragment tab = etcTab();
        EditText amount = tab.requestMileageField;
        // The screen refuses 1000 before sending, so the server's mileage stays 25000.
        amount.setText("1000");
        tab.getView().findViewById(R.id.btn_request_change_mileage).performClick();
        assertEquals(main.getString(R.string.please_check_amount), AppStart.alertShown(main));
        assertEquals(25000L, trader.mileage);

        // 30000 passes the screen but exceeds the 25000 accumulated, so the server refuses it. The
        // progress dialog is gone, and the mileage, the balance and the shown amount are
        // unchanged.
        amount.setText("30000");
        tab.getView().findViewById(R.id.btn_request_change_mileage).performClick();
        assertEquals("전환할 마일리지가 부족합니다. (적립 25000)", AppStart.alertShown(main));
        assertNull(main.progressDialog);
        assertEquals(25000L, trader.mileage);
        assertEquals(50000000L, trader.balance);
        assertEquals("25,000", text(tab.accumulatedMileageField));
    }
}
