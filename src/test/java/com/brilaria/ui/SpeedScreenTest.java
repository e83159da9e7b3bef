package com.brilaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilaria.daolmini.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.orderbook.OrderBook;
import com.brilaria.ui.speed.SpeedMainFragment;
import stub.TradingServer;

// Issue 10: the speed-order screen's live order book, product and option choice, in both formats.
// On a phone's screen: Robolectric's default (320 x 470 dp) leaves the ladder room for two rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SpeedScreenTest {
    private TradingServer server;
    private MainActivity main;

    private SpeedMainFragment open(int api) throws Exception {
        return open(new TradingServer(api, 0));
    }

    private SpeedMainFragment open(TradingServer standIn) throws Exception {
        server = AppStart.standIn(standIn);
        main = AppStart.main(AppStart.login(AppStart.launch()), "trader01", "pass1234");
        AppStart.idleUntil(() -> AppStart.shown(main) instanceof SpeedMainFragment);
        return (SpeedMainFragment) AppStart.shown(main);
    }

    @After
    public void stop() throws Exception {
        // server is still null if open() failed before assigning it.
        if (server != null) AppStart.stop(server);
    }

    // The default product's ladder fills from the stand-in's pushes and follows its price.
    private void ladderFillsAndMoves(int api) throws Exception {
        SpeedMainFragment speed = open(api);
        OrderBook book = OrderBook.getInstance();
        AppStart.idleUntil(() -> book.ready && book.currentIndex >= 0 && speed.hogaTab.hogaList.getChildCount() > 0);
        // every tick price between the limits (422.90 down to 281.90 by 0.05), with its marks
        assertEquals(2821, book.getRowCount());
        // Each named mark must have a row within the limits.
        assertTrue(book.junilIndex >= 0 && book.highIndex >= 0 && book.lowIndex >= 0 && book.siIndex >= 0);
        // Prices move only through pushes, so the test waits for the subscription before waiting
        // for a move.
        AppStart.idleUntil(() -> server.market.subscribed(1));
        int first = book.currentIndex;
        AppStart.idleUntil(() -> book.currentIndex != first);
        // and its trades fill the contract list
        AppStart.idleUntil(() -> speed.hogaTab.contractAdapter.getItemCount() > 1);

        // with auto-scroll off and the ladder scrolled away, go-to-current brings the price back
        app.seldarex.ui.HogaPanel hoga = speed.hogaTab;
        // With auto-scroll on, the ladder would snap back to the price and the scroll-away would
        // not hold.
        hoga.autoScrollCheck.setChecked(false);
        hoga.hogaList.scrollToPosition(0);
        // The current row must first be off screen, so the button is what brings it back.
        AppStart.idleUntil(() -> !currentShows(hoga));
        hoga.getView().findViewById(R.id.iv_show_current_hoga).performClick();
        AppStart.idleUntil(() -> currentShows(hoga));
    }

    private static boolean currentShows(app.seldarex.ui.HogaPanel hoga) {
        // Adapter positions are offset by firstVisibleIndex from the book's indexes.
        int at = book().currentIndex - hoga.firstVisibleIndex;
        return at >= hoga.layoutManager.findFirstVisibleItemPosition() && at <= hoga.layoutManager.findLastVisibleItemPosition();
    }

    // The product list the code button opens, once the default product's book is in and it shows
    private app.dialog.CodeSelectDialog codeDialog(SpeedMainFragment speed) {
        AppStart.idleUntil(() -> book().ready && server.market.subscribed(1));
        speed.hogaTab.codeButton.performClick();
        androidx.fragment.app.FragmentManager fm = speed.hogaTab.getParentFragmentManager();
        // More than one drawn row means the list has filled.
        AppStart.idleUntil(() -> fm.findFragmentByTag("SelectCodeDialogFragment") instanceof app.dialog.CodeSelectDialog
                && ((app.dialog.CodeSelectDialog) fm.findFragmentByTag("SelectCodeDialogFragment")).codeList.getChildCount() > 1);
        return (app.dialog.CodeSelectDialog) fm.findFragmentByTag("SelectCodeDialogFragment");
    }

    // Choosing the option product opens its series; a strike's call is subscribed in place of the
    // future, and the option button opens the series centred on the current strike.
    private void chooseProductAndOption(int api) throws Exception {
        SpeedMainFragment speed = open(api);
        OrderBook book = OrderBook.getInstance();
        app.dialog.CodeSelectDialog codes = codeDialog(speed);
        androidx.fragment.app.FragmentManager fm = speed.hogaTab.getParentFragmentManager();
        // after the home market's futures and options, the foreign futures the environment lists
        assertEquals("HSI", codes.codes.get(codes.codes.size() - 1).code.internalCode);
        int optionRow = -1;
        // The loop keeps the last options row it finds.
        for (int i = 0; i < codes.codes.size(); i++) {
            if (codes.codes.get(i).code.productType == trade.data.ProductType.PRODUCT_OPTIONS) optionRow = i;
        }
        codes.codeList.findViewHolderForAdapterPosition(optionRow).itemView.performClick();
        // A one-element array lets the lambda keep the dialog it found.
        app.dialog.OptionSelectDialog[] dialog = new app.dialog.OptionSelectDialog[1];
        AppStart.idleUntil(() -> (dialog[0] = (app.dialog.OptionSelectDialog) fm.findFragmentByTag("SelectOptionDialogFragment")) != null
                && dialog[0].optionList != null && dialog[0].optionList.getChildCount() > 0);
        assertEquals(10, dialog[0].callOptions.size());
        // the last row's call (340.00): the series lists the highest strike first
        ((app.dialog.OptionViewHolder) AppStart.row(dialog[0].optionList, 9)).callView.performClick();
        int call = dialog[0].callOptions.get(9).codeId;
        // The call replaces the future: the call's subscription starts and codeId 1's ends.
        AppStart.idleUntil(() -> server.market.subscribed(call) && !server.market.subscribed(1));
        AppStart.idleUntil(() -> book.ready && speed.currentSession.codePair.code.codeId == call && book.currentIndex >= 0);

        speed.hogaTab.optionButton.performClick();
        // The first dialog may still be registered under the tag, so the wait is for a different
        // instance.
        AppStart.idleUntil(() -> fm.findFragmentByTag("SelectOptionDialogFragment") != dialog[0]
                && fm.findFragmentByTag("SelectOptionDialogFragment") != null);
        app.dialog.OptionSelectDialog again = (app.dialog.OptionSelectDialog) fm.findFragmentByTag("SelectOptionDialogFragment");
        // A last visible position of 9 means the last row, the current strike, is on screen.
        AppStart.idleUntil(() -> again.selectedOption != null && again.layoutManager.findLastVisibleItemPosition() == 9);
        // centred on the current strike, the last row, which now shows
        assertEquals("340.00", again.selectedOption.expiryText);
    }

    // A code table without options: the product list shows the rest, the future first.
    @Test
    public void withNoOptionsTheProductListShowsTheRest() throws Exception {
        TradingServer noOptions = new TradingServer(1, 0);
        // Rows whose first column is "O" are dropped, so the list starts with the future at index
        // 0, selected.
        noOptions.products.removeIf(r -> r[0].equals("O"));
        app.dialog.CodeSelectDialog codes = codeDialog(open(noOptions));
        assertEquals("101X9000", codes.codes.get(0).code.code);
        assertEquals(0, codes.selectedIndex);
        // Identity comparison: the selected row uses the dialog's own selectedDrawable object.
        assertTrue(codes.selectedDrawable == codes.codeList.findViewHolderForAdapterPosition(0).itemView.getBackground());
        assertEquals("HSI", codes.codes.get(codes.codes.size() - 1).code.internalCode);
    }

    // Three tabs, the ladder first; each tab shown tells the server which screen opened, and the
    // account request that follows a switch brings the orderable lots to the order tab.
    @Test
    public void switchingTabsTellsTheServerAndAsksForTheAccount() throws Exception {
        SpeedMainFragment speed = open(1);
        assertEquals(3, speed.pagerAdapter.getItemCount());
        AppStart.idleUntil(() -> speed.activeTab == speed.hogaTab && book().ready && speed.orderTab.maxBuyingCountText != null);
        // Clearing the field first means the wait below passes only on the value the account
        // request fills in.
        speed.orderTab.maxBuyingCountText.setText("");
        speed.orderButton.performClick();
        AppStart.idleUntil(() -> speed.activeTab == speed.orderTab && speed.orderTab.maxBuyingCountText.length() > 0);
        speed.stateButton.performClick();
        AppStart.idleUntil(() -> speed.activeTab instanceof app.seldarex.ui.StatusPanel);
        java.util.List<String> told = server.events.notifies.get("trader01");
        // Notifies are recorded per user; each is the prefix followed by the screen's string
        // resource.
        AppStart.idleUntil(() -> told.contains("\u24dc " + speed.getString(R.string.action_open_speed_order))
                && told.contains("\u24dc " + speed.getString(R.string.action_open_speed_state)));
    }

    private static OrderBook book() {
        return OrderBook.getInstance();
    }

    // Leaving the main screen (log out, and Android closes it) ends the order session and its
    // market data.
    @Test
    public void leavingTheScreenUnsubscribes() throws Exception {
        SpeedMainFragment speed = open(1);
        AppStart.idleUntil(() -> server.market.subscribed(1) && app.trade.market.OrderSession.instance != null);
        app.trade.market.OrderSession session = speed.currentSession;
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.tv_logout).performClick();
        // After logging out, Robolectric drives the activity through pause, stop and destroy, as
        // Android would when closing it.
        AppStart.mainScreen.pause().stop().destroy();
        assertEquals(null, speed.currentSession);
        assertEquals(null, app.trade.market.OrderSession.instance);
        // The session captured before logging out must have no listeners left.
        assertTrue(session.listeners.isEmpty());
        // The unsubscribe reaches the server asynchronously, hence the wait.
        AppStart.idleUntil(() -> !server.market.subscribed(1));
    }

    @Test
    public void chooseProductAndOptionXing() throws Exception {
        chooseProductAndOption(1);
    }

    @Test
    public void chooseProductAndOptionHfcomm() throws Exception {
        chooseProductAndOption(2);
    }

    @Test
    public void ladderFillsAndMovesXing() throws Exception {
        ladderFillsAndMoves(1);
    }

    @Test
    public void ladderFillsAndMovesHfcomm() throws Exception {
        ladderFillsAndMoves(2);
    }
}
