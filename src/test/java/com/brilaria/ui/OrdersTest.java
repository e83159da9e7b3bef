/*
 * Drives the speed-order screen under Robolectric against a local TradingServer. It places market
 * and limit orders, cancels one, liquidates a short position, and has an order refused outside
 * market hours. Every test starts from speedScreen, which logs in as trader01 and waits until the
 * ladder is usable. Tests switch tabs with the fragment's buttons and use AppStart.idleUntil to
 * wait for each asynchronous result before asserting. Each result is checked twice: against the
 * app's shared OrderBook and PushHandler singletons, status tab and toasts, and against the
 * server's account book.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilaria.daolmini.R;
import com.brilaria.ui.speed.SpeedMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.dialog.MessageDialog;
import app.dialog.SeldaRexDialog;
import app.notice.PushHandler;
import app.orderbook.OrderBook;
import app.seldarex.ui.HogaPanel;
import app.seldarex.ui.StatusPanel;
import app.seldarex.ui.SeldaRexPage;
import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;
import stub.TradingServer;
import trade.data.OrderSide;
import trade.data.ProductCode;

// Issue 11: placing, cancelling and liquidating orders on the speed screen, and their results.
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The server the app talks to; tests drive its market directly, and stop() shuts it down after
     * each test.
     */
    private TradingServer server;
    /**
     * trader01's account on the server: book.held holds positions by code id and book.open holds
     * resting orders, the server's side of each check.
     */
    private TradingServer.Account account;
    private SpeedMainFragment speed;

    @Before
    public void speedScreen() throws Exception {
        server = AppStart.standIn(new TradingServer());
        account = server.accounts.get("trader01");
        MainActivity main = AppStart.main(AppStart.login(AppStart.launch()), "trader01", "pass1234");
        AppStart.idleUntil(() -> AppStart.shown(main) instanceof SpeedMainFragment);
        speed = (SpeedMainFragment) AppStart.shown(main);
        // Waits for a chosen symbol, a ready shared book with its current price row located
        // (currentIndex >= 0) and laid-out ladder rows, because the tests click rows by index
        // straight away.
        AppStart.idleUntil(() -> {
            OrderBook book = OrderBook.getInstance();
            return SpeedMainFragment.selectedSymbol != null && book.ready && book.currentIndex >= 0
                    && speed.hogaTab.hogaList.getChildCount() > 0;
        });
    }

    @After
    public void stop() throws Exception {
        AppStart.stop(server);
    }

    /**
     * Looks in both the child and the parent fragment manager, since the screen's dialogs may be
     * attached to either. The result is cast to whatever type the caller assigns, so a wrong type
     * fails at the caller's assignment.
     */
    private <T extends Fragment> T dialog(String tag) {
        AppStart.idleUntil(() -> speed.getChildFragmentManager().findFragmentByTag(tag) != null
                || speed.getParentFragmentManager().findFragmentByTag(tag) != null);
        Fragment f = speed.getChildFragmentManager().findFragmentByTag(tag);
        return (T) (f != null ? f : speed.getParentFragmentManager().findFragmentByTag(tag));
    }

    /**
     * Clicks the status button and waits until the status panel is the active tab before returning
     * it.
     */
    private StatusPanel statusTab() {
        speed.stateButton.performClick();
        AppStart.idleUntil(() -> speed.activeTab instanceof StatusPanel);
        return (StatusPanel) speed.activeTab;
    }

    @Test
    public void aMarketBuyFromTheOrderTabBecomesAPositionOnTheStatusTab() {
        speed.orderButton.performClick();
        AppStart.idleUntil(() -> speed.activeTab == speed.orderTab && speed.orderTab.orderList != null);
        SeldaRexPage page = speed.orderTab;
        int current = OrderBook.getInstance().currentIndex;
        // List positions are offsets from firstVisibleIndex: with currentIndex 1400 and
        // firstVisibleIndex 1380, adapter row 20 is clicked.
        AppStart.row(page.orderList, current - page.firstVisibleIndex).itemView.findViewById(R.id.cl_hoga_column).performClick();
        AppStart.idleUntil(() -> page.selectedRow == current);
        // Checking the market price box makes this buy fill at once instead of resting.
        page.marketPriceCheckBox.performClick();
        page.getView().findViewById(R.id.btn_buying).performClick();
        // Without the no-popup preference, the buy first shows OrderConfirmDialog, which must be
        // accepted before the order goes.
        MessageDialog confirm = dialog("OrderConfirmDialog");
        confirm.getView().findViewById(R.id.btn_positive).performClick();

        ProductCode code = SpeedMainFragment.selectedSymbol.code;
        String filled = speed.getString(R.string.order_result_contract_buying_count, code.code, 1);
        // The fill toast names the product code and a count of 1. Waiting for it ensures the fill
        // has been handled before the position is read.
        AppStart.idleUntil(() -> filled.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, findPosition().volume);
        assertEquals(1, account.book.held.get(code.codeId).volume);
        StatusPanel status = statusTab();
        AppStart.idleUntil(() -> status.orders.size() == 1 && status.recyclerView.getChildCount() == 1);
        assertEquals(OrderSide.POS_BUY, ((OrderDetail) status.orders.get(0)).positionType);
        assertEquals(1, status.pendingCount);
    }

    private OrderDetail findPosition() {
        return PushHandler.getInstance().findPosition(SpeedMainFragment.selectedSymbol.code);
    }

    @Test
    public void aLimitOrderRestsOnItsLadderRowAndIsCancelled() {
        HogaPanel hoga = speed.hogaTab;
        OrderBook book = OrderBook.getInstance();
        // a buy 60 rows (ticks) under the current price rests until the price falls there
        int index = book.currentIndex + 60;
        // Clicking a ladder row opens the quick order dialog for that row's price. Its buy and the
        // confirmation that follows send a limit buy there.
        AppStart.row(hoga.hogaList, index - hoga.firstVisibleIndex).itemView.findViewById(R.id.cl_hoga_column).performClick();
        SeldaRexDialog quick = dialog("SpeedOrderDialogFragment");
        quick.getView().findViewById(R.id.tv_buying_now).performClick();
        dialog("CustomDialogFragment").getView().findViewById(R.id.btn_positive).performClick();

        // The wait covers both an absent level and one with no orders yet at the clicked row's
        // index.
        AppStart.idleUntil(() -> book.levels.get(index) != null && !book.levels.get(index).orders.isEmpty());
        OrderOutstanding resting = book.levels.get(index).orders.get(0);
        // The resting order's price equals the clicked row's order price, so rows and levels share
        // one index.
        assertEquals(book.getRow(index).orderPrice, resting.price);
        assertEquals(1, resting.volumeRemain);
        assertEquals(1, account.book.open.size());

        StatusPanel status = statusTab();
        AppStart.idleUntil(() -> status.orders.size() == 1);
        // The first status row's action column starts the cancel, which CancelConfirmDialog then
        // confirms.
        AppStart.row(status.recyclerView, 0).itemView.findViewById(R.id.tv_column_action).performClick();
        dialog("CancelConfirmDialog").getView().findViewById(R.id.btn_positive).performClick();
        String cancelled = speed.getString(R.string.order_result_cancel_count, SpeedMainFragment.selectedSymbol.code.code, 1);
        AppStart.idleUntil(() -> status.orders.isEmpty() && cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(account.book.open.isEmpty());
    }

    @Test
    public void withTheNoPopupPreferenceOrdersGoAtOnceAndLiquidateAllEmptiesThePositions() {
        orderTabAtMarketWithNoPopup();
        // prices move only when the test moves them
        server.market.stop();
        // one lot, then after a move two more: no confirmation, each order goes at once
        page().getView().findViewById(R.id.btn_selling).performClick();
        // With the preference set, no confirmation dialog is attached, so the sell went without
        // one.
        assertNull(speed.getChildFragmentManager().findFragmentByTag("OrderConfirmDialog"));
        AppStart.idleUntil(() -> findPosition() != null);
        // Advances the stopped market once, the move between the first sell and the next two.
        server.market.tick();
        // Raises the order count from 1 to 2, so this sell brings the short position to 1 + 2 = 3
        // lots.
        page().getView().findViewById(R.id.btn_count_plus).performClick();
        page().getView().findViewById(R.id.btn_selling).performClick();
        AppStart.idleUntil(() -> findPosition().volume == 3);
        assertEquals(OrderSide.POS_SELL, findPosition().positionType);

        // the position's row shows its evaluated profit: the header's, for this one position
        StatusPanel status = statusTab();
        AppStart.idleUntil(() -> status.pendingCount == 1);
        TextView evaluation = AppStart.row(status.recyclerView, 0).itemView.findViewById(R.id.tv_column_realtime_state);
        // Requiring a nonzero text keeps the check from passing before any price has been
        // evaluated. With a single position, the row's value must match the header's.
        AppStart.idleUntil(() -> !evaluation.getText().toString().equals("0")
                && evaluation.getText().toString().equals(speed.evalProfitText.getText().toString()));
        status.getView().findViewById(R.id.btn_liquidate_all).performClick();
        // The entry is marked invalid on the click itself, before any idling.
        assertTrue(!((OrderDetail) status.orders.get(0)).valid);
        AppStart.idleUntil(() -> status.orders.isEmpty() && PushHandler.getInstance().orderContracts.isEmpty());
        assertTrue(account.book.held.isEmpty());
        // the last sell and the liquidating buy are in the account's history, filled
        int n = account.orders.size();
        assertEquals('S', account.orders.get(n - 2).position);
        assertEquals('B', account.orders.get(n - 1).position);
        assertEquals(3, account.orders.get(n - 1).filled);
    }

    // The stand-in's market hours (its environment) close the day market: the order is refused
    // with the server's reason shown, and nothing is held or resting.
    @Test
    public void anOrderOutsideTheMarketHoursIsRefusedWithItsReason() {
        // Start and end are both set to 0000 for futures and options.
        server.environment.put("ENV_MARKET_TIME_FUTURES_OPTIONS_START", "0000");
        server.environment.put("ENV_MARKET_TIME_FUTURES_OPTIONS_END", "0000");
        orderTabAtMarketWithNoPopup();
        page().getView().findViewById(R.id.btn_buying).performClick();
        // alertShown returns the alert's message, which must be the server's refusal text exactly.
        assertEquals("장 운영시간이 아닙니다.", AppStart.alertShown((MainActivity) speed.getActivity()));
        assertTrue(account.book.held.isEmpty() && account.book.open.isEmpty());
    }

    // The order tab, its no-popup preference on and the market price checked
    private void orderTabAtMarketWithNoPopup() {
        // commit() writes synchronously, so the preference is stored before the order tab is
        // opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppStart.NO_POPUP, true).commit();
        speed.orderButton.performClick();
        // Waits until the tab has selected a price row before the market box is checked.
        AppStart.idleUntil(() -> speed.activeTab == speed.orderTab && page().selectedRow >= 0);
        page().marketPriceCheckBox.performClick();
    }

    /**
     * Reads speed.orderTab on every call rather than caching it.
     */
    private SeldaRexPage page() {
        return speed.orderTab;
    }
}
