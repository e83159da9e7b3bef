/*
 * Drives the banking-request screen through the real activities against a TradingServer, checking
 * what the tab pages show, what reaches the server's account record and which alert follows. Setup
 * logs in trader01, navigates to the screen and waits until it is shown. Each test then switches
 * to the deposit tab (index 0) or the withdrawal tab (index 1), fills fields and presses buttons,
 * and confirms the MessageDialog as a user would. After each test AppStart.stop ends the
 * connections and clears the statics so the next login starts fresh.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brilaria.daolmini.R;
import com.brilaria.ui.banking.BankingRequestMainFragment;

import app.banking.ui.BankingRequestFragment;
import app.dialog.MessageDialog;
import stub.Banking;
import stub.TradingServer;

// Issue 13: deposit and withdrawal requests from the banking-request screen the drawer opens.
@RunWith(RobolectricTestRunner.class)
public class BankingRequestTest {
    private TradingServer server;
    private TradingServer.Account trader;
    private MainActivity main;
    private BankingRequestMainFragment screen;

    @Before
    public void openTheScreen() throws Exception {
        // The server's address must be stored before launch, because the app reads it on start.
        server = AppStart.standIn(new TradingServer());
        trader = server.accounts.get("trader01");
        // Runs launch, then login, then main, in that order: each one waits for the intent the
        // previous screen started.
        main = AppStart.main(AppStart.login(AppStart.launch()), "trader01", "pass1234");
        main.navController.navigate(R.id.nav_banking_request);
        // Navigation completes on the main looper, so the fragment is read only after idleUntil
        // sees it shown.
        AppStart.idleUntil(() -> AppStart.shown(main) instanceof BankingRequestMainFragment);
        screen = (BankingRequestMainFragment) AppStart.shown(main);
    }

    @After
    public void stop() throws Exception {
        AppStart.stop(server);
    }

    // The tab's page, once it shows
    private BankingRequestFragment tab(int index) {
        screen.getView().findViewById(index == 0 ? R.id.btn_tab_input : R.id.btn_tab_output).performClick();
        // The pager holds its pages in tab order, so the same index picks the page the button
        // opened.
        BankingRequestFragment tab = (BankingRequestFragment) screen.pagerAdapter.fragments.get(index);
        // Waits for resume and a view, since the clicks and field reads that follow need the
        // page's views.
        AppStart.idleUntil(() -> tab.isResumed() && tab.getView() != null);
        return tab;
    }

    private void click(BankingRequestFragment tab, int id) {
        tab.getView().findViewById(id).performClick();
    }

    private MessageDialog confirmation() {
        // Returns null while no confirmation dialog is open, which the tests use to check that
        // nothing was asked.
        return (MessageDialog) screen.getChildFragmentManager().findFragmentByTag("CustomDialogFragment");
    }

    // Confirms the open confirmation dialog as the user does
    private void confirm() {
        // The dialog is shown asynchronously and its view exists only once created, so both are
        // waited for.
        AppStart.idleUntil(() -> confirmation() != null && confirmation().getView() != null);
        confirmation().getView().findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void aDepositRequestIsConfirmedSentAndRecorded() {
        BankingRequestFragment deposit = tab(0);
        assertEquals(0, deposit.kind);
        // the depositor's name starts as the account owner's; the units add up
        assertEquals("김다올", deposit.primaryInput.getText().toString());
        // 100, 100, then 50 make 2,500,000, so unit_100 adds 1,000,000 and unit_50 adds 500,000.
        click(deposit, R.id.btn_unit_100);
        click(deposit, R.id.btn_unit_100);
        click(deposit, R.id.btn_unit_50);
        assertEquals("2,500,000", deposit.amountInput.getText().toString());
        deposit.detailInput.setText("증거금 입금");
        click(deposit, R.id.btn_request_deposit);
        confirm();

        String answer = AppStart.alertShown(main);
        assertEquals("입금신청(2,500,000원)이 접수되었습니다. 입금이 확인되면 처리됩니다.", answer);
        // The progress dialog is gone by the time the answer is shown.
        assertNull(main.progressDialog);
        assertEquals(1, trader.banking.size());
        Banking.Request request = trader.banking.get(0);
        assertTrue(request.deposit);
        assertEquals(2500000L, request.amount);
        assertEquals("김다올", request.depositor);
        assertEquals("증거금 입금", request.memo);
        // A deposit stays open until its money arrives: done is unset and the balance is still
        // 50,000,000.
        assertNull(request.done);
        assertEquals(50000000L, trader.balance);
    }

    @Test
    public void aWithdrawalPastTheBalanceIsRefusedWithTheServersMessage() {
        BankingRequestFragment withdraw = tab(1);
        // the bank details and the withdrawable amount come from the account
        assertEquals("국민은행", withdraw.bankNameInput.getText().toString());
        assertEquals("123-45-678901", withdraw.bankAccountInput.getText().toString());
        assertEquals("50,000,000", withdraw.primaryInput.getText().toString());

        // 60,000,000 is over the 50,000,000 withdrawable; the server refuses it but still records
        // the request as refused.
        withdraw.amountInput.setText("60000000");
        click(withdraw, R.id.btn_request_withdraw);
        confirm();
        assertEquals("출금신청이 거절되었습니다. 출금가능금액(50,000,000원)을 초과하였습니다.", AppStart.alertShown(main));
        assertEquals(50000000L, trader.balance);
        assertTrue(trader.banking.get(0).refused);

        // "all" asks for what can be withdrawn: paid, and the account's push refills the amount
        click(withdraw, R.id.btn_all_amount);
        // "All" fills in the whole 50,000,000 balance.
        assertEquals("50,000,000", withdraw.amountInput.getText().toString());
        click(withdraw, R.id.btn_request_withdraw);
        confirm();
        assertEquals("출금신청(50,000,000원)이 처리되었습니다. 출금가능금액 0원", AppStart.alertShown(main));
        assertEquals(0L, trader.balance);
        // The withdrawable field is refreshed by a later push from the account, so the test waits
        // for it.
        AppStart.idleUntil(() -> "0".equals(withdraw.primaryInput.getText().toString()));
        assertFalse(trader.banking.get(1).refused);
    }

    @Test
    public void aZeroAmountSendsNothing() {
        BankingRequestFragment deposit = tab(0);
        // With no amount entered, the alert comes before any dialog and nothing is sent.
        click(deposit, R.id.btn_request_deposit);
        assertEquals(main.getString(R.string.please_check_amount), AppStart.alertShown(main));
        BankingRequestFragment withdraw = tab(1);
        // The withdrawal field starts at "0", which is refused the same way.
        assertEquals("0", withdraw.amountInput.getText().toString());
        click(withdraw, R.id.btn_request_withdraw);
        assertEquals(main.getString(R.string.please_check_amount), AppStart.alertShown(main));
        assertNull(confirmation());
        assertTrue(trader.banking.isEmpty());
    }

    // The unit buttons add to what the field holds, in longs.
    @Test
    public void unitsAddWithoutOverflow() {
        BankingRequestFragment deposit = tab(0);
        EditText amount = deposit.amountInput;
        click(deposit, R.id.btn_unit_1);
        click(deposit, R.id.btn_unit_10);
        // unit_1 adds 10,000 and unit_10 adds 100,000: 10,000 + 100,000 = 110,000.
        assertEquals("110,000", amount.getText().toString());
        // past an int's range the sum stays right
        amount.setText("2147483647");
        click(deposit, R.id.btn_unit_100);
        assertEquals("2,148,483,647", amount.getText().toString());

        // the withdrawal's field counts an unreadable amount as none: the unit alone
        BankingRequestFragment withdraw = tab(1);
        // Empty text counts as 0, so unit_50 alone gives 500,000.
        withdraw.amountInput.setText("");
        click(withdraw, R.id.btn_unit_50);
        assertEquals("500,000", withdraw.amountInput.getText().toString());
    }

    // This brand refuses withdrawals under 10,000 won before asking; 10,000 itself is asked.
    @Test
    public void aWithdrawalUnderTheMinimumIsRefusedBeforeItIsAsked() {
        BankingRequestFragment withdraw = tab(1);
        // 9,999 is under the 10,000 minimum, so it is refused on the device with no dialog.
        withdraw.amountInput.setText("9999");
        click(withdraw, R.id.btn_request_withdraw);
        assertEquals(main.getString(R.string.cannot_request_under_10000), AppStart.alertShown(main));
        assertNull(confirmation());
        withdraw.amountInput.setText("10000");
        click(withdraw, R.id.btn_request_withdraw);
        AppStart.idleUntil(() -> confirmation() != null);
        // The message is the formatted amount with its won suffix, a newline, then the question;
        // nothing is sent until it is confirmed.
        assertEquals("10,000원\n" + main.getString(R.string.are_you_withdraw), confirmation().message);
        assertTrue(trader.banking.isEmpty());
    }
}
