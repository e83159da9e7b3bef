/*
 * Lists rows copied from PushHandler's contract and outstanding collections, and turns row actions
 * and two bulk buttons into cancel or liquidation packets sent through PushHandler. reloadOrders
 * puts contract rows first and outstanding rows after them, records the split in pendingCount,
 * then sends message 1 to the main-thread handler; hoga and balance refresh callbacks schedule
 * message 21 after 200 ms. Bulk buttons either act at once when a feature flag is on, or open a
 * confirmation MessageDialog whose tag onResult maps back to cancelOrder, cancelAll,
 * liquidateOrder or liquidateAll. onResume makes this panel the parent fragment's active tab,
 * stopping the previous one first.
 */
package app.seldarex.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;
import com.brilaria.ui.speed.SpeedMainFragment;

import app.widget.DividerDecoration;
import app.dialog.MessageDialog;
import config.FeatureFlags;
import app.ui.handlers.MessageDispatcher;
import logging.ErrorLogger;
import app.trade.market.OrderSession;
import app.notice.EventCallback;
import app.notice.PushHandler;
import app.trade.order.Order;
import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;
import app.trade.order.OrderOutstandingList;
import app.protocol.PacketBuilder;
import app.ui.listener.RecordListAdapter;
import trade.data.OrderSide;
import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.FragmentDismissListener;

import java.util.Iterator;
import java.util.LinkedList;

public final class StatusPanel extends HogaController implements EventCallback, View.OnClickListener, FragmentDismissListener {
    /**
     * Rebuilt from scratch by every reloadOrders call, so an index held by a dialog refers to
     * whatever list exists when the dialog answers.
     */
    public final LinkedList<Order> orders = new LinkedList<>();
    public int pendingCount = 0; // orders 중 앞의 pendingCount개는 잔고, 그 뒤는 미체결 주문
    public RecordListAdapter adapter;
    public RecyclerView recyclerView;
    public Button liquidateAllButton;
    public Button cancelAllButton;
    /**
     * Bound to the main looper, so MessageDispatcher handles its messages on the UI thread
     * whichever thread calls onHogaRefresh or onBalanceRefresh.
     */
    public final Handler handler;
    public Drawable contractedBackground;
    public Drawable outstandingBackground;

    public StatusPanel(SpeedMainFragment fragment) {
        super(fragment);
        handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(15, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contractedBackground = getDrawableRes(R.drawable.cdr_bg_contracted);
        outstandingBackground = getDrawableRes(R.drawable.cdr_bg_outstanding);
        View view = inflater.inflate(R.layout.fragment_speed_state, container, false);

        liquidateAllButton = view.findViewById(R.id.btn_liquidate_all);
        cancelAllButton = view.findViewById(R.id.btn_cancel_all);
        // Both bulk buttons share onClick, which tells them apart by view id.
        liquidateAllButton.setOnClickListener(this);
        cancelAllButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), 0));
        adapter = new RecordListAdapter(this, 0);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        SpeedMainFragment parentFragment = fragment;
        // Only one tab is active at a time: the previous one gets stopUpdates before this panel
        // replaces it, and this panel's own stopUpdates does nothing.
        if (parentFragment.activeTab != null) {
            parentFragment.activeTab.stopUpdates();
        }
        parentFragment.activeTab = this;
        PushHandler.getInstance().sendMessage(getString(R.string.action_open_speed_state));
        // Reloading on every resume picks up changes made to the PushHandler collections while the
        // panel was hidden.
        reloadOrders();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void stopUpdates() {

    }

    @Override
    public final void onQuoteUpdate(OrderSession session) {
    }

    @Override
    public final void onTradeUpdate(OrderSession session) {
    }

    @Override
    public final void onHogaRefresh() {
        // Each call posts its own delayed message 21; earlier pending ones are not removed here.
        handler.sendEmptyMessageDelayed(21, 200L);
    }

    @Override
    public final void onOrderRefresh() {
    }

    @Override
    public final void onBalanceRefresh() {
        handler.sendEmptyMessageDelayed(21, 200L);
    }

    @Override
    public final void onEvent(Class eventSource, Object sender, Object param) {
    }

    public final void cancelOrder(int index) {
        // Out-of-range indexes, such as a stale position after a reload shortened the list, are
        // ignored without any message.
        if (index < 0 || index >= orders.size()) return;
        Order item = orders.get(index);
        // Only rows with kind 2 can be cancelled individually; the row is cast to
        // OrderOutstanding, and any other row at the index is ignored.
        if (item.kind == 2) {
            OrderOutstanding cancel = (OrderOutstanding) item;
            String message = String.format("%s: %s", "개별취소버튼", getString(R.string.cancel_order));
            // The notice is sent before the packet is built, so it still goes out if building or
            // sending the packet throws.
            PushHandler.getInstance().sendNotice(message, cancel.code.korName, cancel.priceDisplay, OrderSide.POS_NONE, String.valueOf(cancel.volume));
            PushHandler pushHandler = PushHandler.getInstance();
            try {
                PacketBuilder packet = new PacketBuilder();
                packet.writeOrderRecord(cancel);
                pushHandler.sendPacket(packet);
            } catch (Exception e) {
                // Failures are logged and swallowed; the caller gets no signal and the list is not
                // reloaded.
                ErrorLogger.log(pushHandler, e);
            }
        }
    }

    public final void cancelAll() {
        String message = String.format("%s: %s", getString(R.string.button), getString(R.string.cancel_all_stocks));
        PushHandler.getInstance().sendMessage(message);
        PushHandler pushHandler = PushHandler.getInstance();
        try {
            PacketBuilder packet = new PacketBuilder();
            // Null is written where cancelOrder writes one specific outstanding row.
            packet.writeOrderRecord(null);
            pushHandler.sendPacket(packet);
        } catch (Exception e) {
            ErrorLogger.log(pushHandler, e);
        }
    }

    public final void liquidateOrder(int index) {
        if (index < 0 || index >= orders.size()) return;
        Order item = orders.get(index);
        // Only kind 1 rows, cast to OrderDetail, can be liquidated individually; their notice
        // carries empty price and volume strings.
        if (item.kind == 1) {
            OrderDetail liquidate = (OrderDetail) item;
            String message = String.format("%s: %s", "개별청산버튼", getString(R.string.liquidation_order));
            PushHandler.getInstance().sendNotice(message, liquidate.code.korName, "", OrderSide.POS_NONE, "");
            PushHandler pushHandler = PushHandler.getInstance();
            try {
                PacketBuilder packet = new PacketBuilder();
                packet.writeOrder(liquidate);
                pushHandler.sendPacket(packet);
            } catch (Exception e) {
                ErrorLogger.log(pushHandler, e);
            }
        }
    }

    public final void liquidateAll() {
        String message = String.format("%s: %s", getString(R.string.button), getString(R.string.liquidate_all_stocks));
        PushHandler.getInstance().sendMessage(message);
        PushHandler pushHandler = PushHandler.getInstance();
        try {
            PacketBuilder packet = new PacketBuilder();
            // Null is written where liquidateOrder writes one specific OrderDetail row.
            packet.writeOrder(null);
            pushHandler.sendPacket(packet);
        } catch (Exception e) {
            ErrorLogger.log(pushHandler, e);
        }
    }

    public final void reloadOrders() {
        // This local shadows the Handler field, which is why the final message is sent through
        // this.handler.
        PushHandler handler = PushHandler.getInstance();
        orders.clear();
        int end;
        // Each collection is locked only while it is copied; end is read inside the same lock so
        // it matches the number of contract rows just added.
        synchronized (handler.orderContracts) {
            orders.addAll(handler.orderContracts);
            end = handler.orderContracts.size();
        }
        // 잔고 뒤에 잔량이 남은 미체결 주문을 붙인다
        synchronized (handler.outstandingOrders) {
            Iterator iterator = handler.outstandingOrders.values().iterator();
            while (iterator.hasNext()) {
                // Each value of outstandingOrders is an OrderOutstandingList iterated as
                // OrderOutstanding items, and items with volumeRemain 0 are skipped. Example: 3
                // contracts plus outstanding items with remaining 0 and 5 give 4 rows and
                // pendingCount 3.
                for (OrderOutstanding item : (Iterable<OrderOutstanding>) (OrderOutstandingList) iterator.next()) {
                    if (item.volumeRemain == 0) {
                        continue;
                    }
                    orders.addLast(item);
                }
            }
        }
        // Assigned only after both copies, so the split index and the rebuilt list are updated
        // together.
        pendingCount = end;
        // Message 1 goes out without delay, once orders and pendingCount are both current.
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onResult(BaseDialogFragment sender, boolean success) {
        // Declined dialogs and dialogs of any other type are ignored.
        if (sender instanceof MessageDialog && success) {
            MessageDialog dialog = (MessageDialog) sender;
            // Switching on a null String throws NullPointerException, so untagged dialogs return
            // here; unknown tags simply match no case.
            if (dialog.getTag() == null) return;
            switch (dialog.getTag()) {
            case "CancelConfirmDialog":
                // defaultCount carries the row index for the single-row dialogs, and cancelOrder
                // and liquidateOrder re-check it against the current list.
                cancelOrder(dialog.defaultCount);
                break;
            case "AllCancelConfirmDialog":
                cancelAll();
                break;
            case "LiquidationConfirmDialog":
                liquidateOrder(dialog.defaultCount);
                break;
            case "AllLiquidationConfirmDialog":
                liquidateAll();
                break;
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // Throttled for 1000 ms to keep a double tap from sending a bulk action twice.
        AppContext.throttleClick(view, 1000L);
        if (view.getId() == R.id.btn_liquidate_all || view.getId() == R.id.btn_cancel_all) {
            // Neither bulk button does anything while the list is empty.
            if (orders.size() == 0) return;

            // With this flag on, bulk actions run at once without a confirmation dialog.
            if (FeatureFlags.getBoolean("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
                if (view.getId() == R.id.btn_liquidate_all) {
                    if (pendingCount > 0) {
                        // Rows before pendingCount are the contract rows; kind 1 ones are marked
                        // valid = false and redrawn before the liquidation packet is sent.
                        for (int i = 0; i < pendingCount; ++i) {
                            Order item = orders.get(i);
                            if (item.kind == 1) {
                                ((OrderDetail) item).valid = false;
                            }
                        }
                        adapter.notifyItemRangeChanged(0, pendingCount);
                        liquidateAll();
                    }
                } else if (orders.size()-pendingCount > 0) {
                    cancelAll();
                }
                return;
            }

            FragmentManager fm = getParentFragmentManager();
            String message;
            String tag;
            if (view.getId() == R.id.btn_liquidate_all) {
                // The dialog path checks the first row for kind 1 and the last row for kind 2
                // instead of counting; since contract rows come first, the last row comes from
                // outstandingOrders whenever any were added.
                if (orders.getFirst().kind != 1) return;
                message = getString(R.string.are_you_liquidate_all);
                tag = "AllLiquidationConfirmDialog";
            } else { // 모두 취소
                if (orders.getLast().kind != 2) return;
                message = getString(R.string.are_you_cancel_all);
                tag = "AllCancelConfirmDialog";
            }
            // create may return null, in which case no dialog is shown and nothing is sent.
            MessageDialog dialog = MessageDialog.create(message, getString(R.string.how_to_turn_off_popup), -1);
            if (dialog != null) {
                // The listener routes the user's answer to onResult, which dispatches on the tag
                // passed to show.
                dialog.listener = this;
                dialog.show(fm, tag);
            }
        }
    }

}
