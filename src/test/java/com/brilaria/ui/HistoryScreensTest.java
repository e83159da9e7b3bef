/*
 * Opens the trading history, daily profit and banking history screens from the main screen after a
 * login against a TradingServer, and checks their lists and totals against orders and banking
 * requests recorded on the account. Setup blanks the screens' static date fields so each screen
 * opens with its default dates. open waits until the navigated fragment is resumed and has a view,
 * and pick sets a date through the picker that a label opens. traded records orders straight into
 * History, while request sends banking packets over the PushHandler connection.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brilaria.daolmini.R;
import com.brilaria.ui.banking.BankingHistoryFragment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import app.dialog.DatePickerDialog;
import app.notice.PushHandler;
import app.protocol.PacketBuilder;
import history.BankingHistoryItem;
import history.EachDayProfitItem;
import history.OrderHistoryItem;
import stub.History;
import stub.TradingServer;
import trade.data.OrderSide;

// Issue 12: the trading history, daily profit and banking history screens the drawer opens, each
// listing what the stand-in recorded of this test's own trades and requests.
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {
    private TradingServer server;
    private TradingServer.Account trader;
    private MainActivity main;
    private LocalDate today;

    @Before
    public void logIn() throws Exception {
        server = AppStart.standIn(new TradingServer());
        trader = server.accounts.get("trader01");
        main = AppStart.main(AppStart.login(AppStart.launch()), "trader01", "pass1234");
        // Read once, so every recorded order and every expected date fall on the same day.
        today = LocalDate.now();
        // These dates are statics that outlive a test; blanking them lets each screen fall back to
        // its defaults, such as a start date a week back on the daily profit screen.
        TradingHistoryFragment.selectedDate = "";
        EachDayProfitFragment.startDate = EachDayProfitFragment.endDate = "";
        BankingHistoryFragment.startDate = BankingHistoryFragment.endDate = "";
    }

    @After
    public void stop() throws Exception {
        AppStart.stop(server);
    }

    private <T extends Fragment> T open(int item, Class<T> screen) {
        main.navController.navigate(item);
        // Checks the shown fragment on each pass, because the previous one stays shown until
        // navigation finishes.
        AppStart.idleUntil(() -> screen.isInstance(AppStart.shown(main)) && AppStart.shown(main).isResumed()
                && AppStart.shown(main).getView() != null);
        return screen.cast(AppStart.shown(main));
    }

    // Picks a day on the picker the label opens, as the user does
    private void pick(Fragment screen, int label, LocalDate day) {
        screen.getView().findViewById(label).performClick();
        // The picker is added to the screen's parent fragment manager under this tag.
        DatePickerDialog picker = (DatePickerDialog) screen.getParentFragmentManager().findFragmentByTag("DatePickerFragment");
        DatePicker view = picker.getView().findViewById(R.id.date_picker);
        // DatePicker months count from 0, so December is passed as 11.
        view.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The label is expected to take the ISO form, such as 2024-12-05, as soon as the picker
        // changes.
        assertEquals(day.toString(), text(screen, label));
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    // The text of a column of a row the list shows
    private static String cell(RecyclerView list, int row, int id) {
        return ((TextView) AppStart.row(list, row).itemView.findViewById(id)).getText().toString();
    }

    // An order of today, as the stand-in records one it took
    private void traded(String time, char side, String state, int quantity, int filled, String price, String fillPrice, int number) {
        // Every order uses code 101X9000, limit price type and actor MTS; only time, side, state,
        // quantities, prices and number vary.
        History.Order o = new History.Order();
        o.time = LocalDateTime.of(today, LocalTime.parse(time));
        o.code = "101X9000";
        o.position = side;
        o.state = state;
        o.priceType = "지정가";
        o.quantity = quantity;
        o.filled = filled;
        o.price = price;
        o.fillPrice = fillPrice;
        o.number = number;
        o.actor = "MTS";
        // Recorded straight on the account, so nothing shows until the screen asks for it.
        History.record(trader, o);
    }

    @Test
    public void theTradingHistoryListsTheDaysOrdersWithTheirProfitAndFees() {
        traded("09:00:00", 'B', "체결", 1, 1, "350.00", "350.00", 5001);
        traded("09:30:00", 'S', "체결", 1, 1, "351.00", "351.00", 5002);
        // A cancelled buy with nothing filled and no fill price, listed only in the all-orders
        // view.
        traded("09:45:00", 'B', "취소", 3, 0, "349.00", "", 5003);
        TradingHistoryFragment screen = open(R.id.nav_trading_history, TradingHistoryFragment.class);
        assertEquals(today.toString(), screen.dateText.getText().toString());
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        // The answer arrives on another thread, so the test waits for all three items.
        AppStart.idleUntil(() -> screen.historyModel.size() == 3);

        // sold 1 at 351.00 what was bought at 350.00: 1 point of 250,000 won; fees 0.003 % of each fill
        assertEquals("+244,742", screen.totalProfitText.getText().toString());
        assertEquals("+250,000", screen.totalRealProfitText.getText().toString());
        assertEquals("5,258", screen.totalFeeText.getText().toString());
        RecyclerView list = screen.recyclerView;
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("09:30:00", cell(list, 1, R.id.tv_column_time));
        assertEquals("코스피200 F 2712", cell(list, 1, R.id.tv_column_stock));
        assertEquals("매도", cell(list, 1, R.id.tv_column_position_type));
        assertEquals("351.00", cell(list, 1, R.id.tv_column_contract_price));
        assertEquals("+250,000", cell(list, 1, R.id.tv_column_profit_and_loss));
        assertEquals("2,633", cell(list, 1, R.id.tv_column_fee));
        // 250,000 − 2,633 = 247,367, the row's profit after its own fee.
        assertEquals("+247,367", cell(list, 1, R.id.tv_column_total_profit_and_loss));
        assertEquals("취소", cell(list, 2, R.id.tv_column_state));
        // with leverage on, the account's (trader01: 1 : 10)
        assertEquals("1:10", cell(list, 1, R.id.tv_column_original_order_number));

        // fills only, of a day picked three days back (the account's earlier trading)
        pick(screen, R.id.tv_date, today.minusDays(3));
        // The checkbox limits the list to fills, and the request is sent again for the picked day.
        screen.orderCheckBox.performClick();
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        AppStart.idleUntil(() -> screen.historyModel.size() == 2);
        OrderHistoryItem sold = screen.historyModel.get(1);
        assertEquals(OrderSide.POS_SELL, sold.side);
        assertEquals(2, sold.contractCount);
        assertEquals(650000L, sold.profitLoss);
        // 650,000 − 639,417 = 10,583 in fees, the same figure the daily profit screen shows for
        // that day.
        assertEquals("+639,417", screen.totalProfitText.getText().toString());
    }

    @Test
    public void theDailyProfitSumsEachDayOfTheRangeAndRefusesALongerRange() {
        traded("09:00:00", 'B', "체결", 1, 1, "350.00", "350.00", 5001);
        traded("09:30:00", 'S', "체결", 1, 1, "351.00", "351.00", 5002);
        EachDayProfitFragment screen = open(R.id.nav_eachday_profit, EachDayProfitFragment.class);
        // By default the range starts a week before today.
        assertEquals(today.minusDays(7).toString(), screen.startDateView.getText().toString());

        // sixteen days is over the limit: its message, and nothing asked
        pick(screen, R.id.tv_date_start, today.minusDays(16));
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        // Sixteen days back up to today is over 15; the alert has 15 formatted in.
        assertEquals(String.format(main.getString(R.string.please_inquiry_period_days), 15), AppStart.alertShown(main));
        // historyQueries is still 0, so the range is checked before anything is asked.
        assertEquals(0, trader.historyQueries);

        pick(screen, R.id.tv_date_start, today.minusDays(3));
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        // From three days back to today, inclusive, is four days, and each day gets a row.
        AppStart.idleUntil(() -> screen.profitData.size() == 4);
        assertEquals(1, trader.historyQueries);
        // the earlier days: 650,000 won realised three days back, -237,500 two days back; today 250,000
        EachDayProfitItem first = screen.profitData.get(0);
        assertEquals(today.minusDays(3).toString(), first.date);
        assertEquals(650000L, first.realProfit);
        assertEquals(10583L, first.fee);
        assertEquals(-237500L, screen.profitData.get(1).realProfit);
        // A day with no trades still gets a row, at 0.
        assertEquals(0L, screen.profitData.get(2).realProfit);
        // The range total: 650,000 − 237,500 + 0 + 250,000 = 662,500.
        assertEquals(662500L, screen.profitData.realProfit);
        RecyclerView list = screen.recyclerView;
        assertEquals(today.toString(), cell(list, 3, R.id.tv_column_date));
        assertEquals("+244,742", cell(list, 3, R.id.tv_column_total_profit));
        // The profit view shows the total realised profit minus the total fees, with a sign and
        // thousands separators.
        assertEquals("+" + String.format("%,d", 662500L - screen.profitData.fee), screen.profitView.getText().toString());
    }

    // The test's own requests, sent as the banking screen sends them
    private void request(boolean deposit, long amount, String memo) {
        PacketBuilder packet = new PacketBuilder();
        if (deposit) {
            // Uses the same builder methods as the banking screen, so the server records them the
            // same way.
            packet.buildDepositRequest(amount, "김다올", memo, "국민은행", "123-45-678901", "김다올");
        } else {
            packet.buildWithdrawRequest(amount, memo, "국민은행", "123-45-678901", "김다올");
        }
        PushHandler.getInstance().sendPacket(packet);
    }

    @Test
    public void theBankingHistoryListsTheRequestsOfTheTypeAsked() {
        request(true, 3000000, "입금 메모");
        request(false, 1000000, "출금 메모");
        // The requests are handled asynchronously, so the screen opens only after both are on the
        // account.
        AppStart.idleUntil(() -> trader.banking.size() == 2);
        BankingHistoryFragment screen = open(R.id.nav_banking_history, BankingHistoryFragment.class);

        ((RadioButton) screen.getView().findViewById(R.id.rb_withdraw)).setChecked(true);
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        AppStart.idleUntil(() -> screen.historyModel.size() == 1);
        RecyclerView list = screen.recyclerView;
        assertEquals("출금", cell(list, 0, R.id.tv_column_banking_type));
        assertEquals("1,000,000", cell(list, 0, R.id.tv_column_allow_amount));
        assertEquals("출금 메모", cell(list, 0, R.id.tv_column_memo));
        // A withdrawal's type is drawn in blue.
        assertEquals(Color.BLUE, ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_column_banking_type)).getCurrentTextColor());

        ((RadioButton) screen.getView().findViewById(R.id.rb_all)).setChecked(true);
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        AppStart.idleUntil(() -> screen.historyModel.size() == 2);
        // newest first; the deposit waits for its money
        BankingHistoryItem deposit = screen.historyModel.get(1);
        assertEquals("입금", deposit.bankingType);
        assertEquals("3,000,000", deposit.requestAmount);
        assertEquals("대기", deposit.allowTime);
        // A waiting deposit shows a pending time and an allowed amount of 0.
        assertEquals("0", deposit.allowAmount);
    }

    // The range rule (both screens): at most 15 days, either way round; a reversed range is asked
    // from its earlier day.
    @Test
    public void aRangeIsAskedUpToFifteenDaysEitherWayRound() {
        request(true, 1000000, "");
        AppStart.idleUntil(() -> trader.banking.size() == 1);
        BankingHistoryFragment screen = open(R.id.nav_banking_history, BankingHistoryFragment.class);
        screen.startDateText.setText(today.toString());
        // The end is 15 days before the start: reversed, but exactly at the limit, so it is asked.
        screen.endDateText.setText(today.minusDays(15).toString());
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        // asked from fifteen days back to today: today's deposit is listed
        AppStart.idleUntil(() -> screen.historyModel.size() == 1);
        assertEquals(1, trader.historyQueries);

        // Reversed by 16 days is refused.
        screen.endDateText.setText(today.minusDays(16).toString());
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        assertEquals(String.format(main.getString(R.string.please_inquiry_period_days), 15), AppStart.alertShown(main));
        // Sixteen days in forward order is refused too.
        screen.startDateText.setText(today.minusDays(16).toString());
        screen.endDateText.setText(today.toString());
        screen.getView().findViewById(R.id.btn_send_request).performClick();
        assertEquals(String.format(main.getString(R.string.please_inquiry_period_days), 15), AppStart.alertShown(main));
        // Still one query: neither refused range reached the server.
        assertEquals(1, trader.historyQueries);
    }
}
