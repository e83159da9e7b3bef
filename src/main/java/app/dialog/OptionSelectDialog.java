/*
 * Lets the user pick one call or put option from a series given by year and month. newInstance
 * checks that both lists exist, that they are the same nonzero size and that the market is default
 * or EUREX, then packs the arguments. onCreate reloads and reverses both lists, sums order volume
 * per expiry key through computeTotals, decodes the option type and preselects the option nearest
 * the current price. onCreateView turns that choice into a row position and schedules a delayed
 * task; a tap ends in selectOption, which notifies the listener and dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import app.list.VerticalLayoutManager;
import app.list.ScrollRunnable;

import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.listener.DeferredTask;
import app.ui.listener.RecordListAdapter;

import app.common.EnumFromIntException;
import logging.ErrorLogger;
import app.notice.PushHandler;
import app.trade.market.ProductLoader;
import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;
import app.trade.order.OrderOutstandingList;
import app.format.ValueFormatter;

import app.widget.DividerDecoration;
import app.widget.SnapToStartScroller;

import trade.data.Market;
import trade.data.OptionCode;

public class OptionSelectDialog
extends BaseDialogFragment {

    public static final int DEFAULT_CODE = 0;

    public RecyclerView optionList = null;

    /**
     * year and month pick the option series in ProductLoader, both for the check in newInstance
     * and for the load in onCreate.
     */
    public int year;

    public int month;

    public VerticalLayoutManager layoutManager;

    public Drawable priceIcon = null;

    public Drawable callIcon = null;

    public Drawable putIcon = null;

    public Drawable selectIcon = null;

    /**
     * Row of selectedOption in its own list, or -1 when nothing is selected or it is not found
     * there.
     */
    public int selectedPosition = -1;

    public String currentPrice = null;

    public OptionCode selectedOption = null;

    public Market marketType = null;

    /**
     * 1 when no side was given, 2 for calls, 3 for puts, decoded in onCreate from the OptionsType
     * argument.
     */
    public int optionsKind = 0;

    /**
     * Both lists hold ProductLoader's order reversed; a row position indexes either one.
     */
    public final ArrayList<OptionCode> callOptions = new ArrayList<>();

    public final ArrayList<OptionCode> putOptions = new ArrayList<>();

    /**
     * Runs the delayed tasks on the main thread; onDestroyView removes all of them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Totals per expiry key for call orders, in the order keys were first seen; rebuilt by
     * computeTotals.
     */
    public final LinkedHashMap<String, StrikeTotals> callTotals = new LinkedHashMap<>();

    /**
     * Same for every order whose option type is not 2.
     */
    public final LinkedHashMap<String, StrikeTotals> putTotals = new LinkedHashMap<>();

    /**
     * Returns null when either list is missing, the call list is empty, the sizes differ, or the
     * market is neither default nor EUREX, which includes a null market.
     */
    public static OptionSelectDialog newInstance(String currentPrice, Market marketType, int optionsType, int year, int month) {

        ArrayList<OptionCode> callList = ProductLoader.getInstance().findKeyedList(year, month);
        ArrayList<OptionCode> putList = ProductLoader.getInstance().findSecondaryList(year, month);
        if(callList == null || putList == null
        || callList.size() == 0 || callList.size() != putList.size()) {

            return null;
        }
        else {

            if(marketType != Market.MARKET_DEFAULT && marketType != Market.MARKET_EUREX) { return null; }
        }

        OptionSelectDialog instance = new OptionSelectDialog();
        Bundle arg = new Bundle();

        arg.putString("CurrentPrice", currentPrice);
        arg.putInt("MarketType", marketType.toCode());

        // 0 stands for no type at all; 2 is stored as 67 ('C'), 3 as 80 ('P'), anything else as -1
        if(optionsType == 0) { throw new NullPointerException(); }
        int optionsCode = -1;
        switch(optionsType - 1) {

            case 1: { optionsCode = 67; } break;

            case 2: { optionsCode = 80; } break;
        }
        arg.putInt("OptionsType", optionsCode);
        arg.putInt("Year", year);
        arg.putInt("Month", month);
        instance.setArguments(arg);

        return instance;
    }

    @Override public final void onCreate(Bundle state) {

        super.onCreate(state);

        Bundle arg = getArguments();
        // Without arguments every field keeps its initial value and both lists stay empty.
        if(arg == null) { return; }
        try {

            this.year = arg.getInt("Year");
            this.month = arg.getInt("Month");

            ArrayList<OptionCode> callList = ProductLoader.getInstance().findKeyedList(this.year, this.month);
            ArrayList<OptionCode> putList = ProductLoader.getInstance().findSecondaryList(this.year, this.month);

            try {

                // If the call list is null here, addAll throws, the error is logged and onCreate
                // returns before the put list, totals, market and kind are set.
                this.callOptions.addAll(callList);
                Collections.reverse(this.callOptions);
            }
            catch(Exception error) {

                ErrorLogger.log(this, error);
                return;
            }

            try {

                this.putOptions.addAll(putList);
                Collections.reverse(this.putOptions);

                // By this point callOptions is already filled, and computeTotals searches it when
                // preselecting.
                this.computeTotals();

                this.marketType = Market.fromIndex(arg.getInt("MarketType"));

                int optionType = arg.getInt("OptionsType");
                switch(optionType) {
                    case -1: {

                        this.optionsKind = 1;
                    }
                    break;

                    case 67: {

                        this.optionsKind = 2;
                    }
                    break;

                    case 80: {

                        this.optionsKind = 3;
                    }
                    break;

                    // Any other stored code throws; the catch below logs it, and selectedOption
                    // and currentPrice are then not set here.
                    default: throw new EnumFromIntException("not found", optionType);
                }

                this.selectedOption = null;
                this.currentPrice = arg.getString("CurrentPrice");
                if(this.currentPrice != null && this.currentPrice.length() > 0) {

                    long currentPrice = ValueFormatter.parseScaledLong(this.currentPrice);

                    ArrayList<OptionCode> targetList = null;
                    switch(this.optionsKind) {

                        case 2: { targetList = this.callOptions; } break;

                        case 3: { targetList = this.putOptions; } break;
                    }

                    // With optionsKind 1 no list is chosen, so nothing is preselected by price.
                    if(targetList != null) {

                        long previousDiff = Long.MAX_VALUE;

                        // walk the list while the distance to the current price keeps shrinking
                        for(OptionCode option : targetList) {

                            // Example: current price 250 against values 270, 260, 250, 240 gives
                            // distances 20, 10, 0, 10; 250 is kept and the walk stops at 240
                            // because 10 is not below 0.
                            long diff = option.expiry - currentPrice;
                            if(diff < 0) { diff = -diff; }

                            // On an equal distance the earlier option is kept, since >= ends the
                            // walk.
                            if(diff >= previousDiff) { break; }
                            else {

                                this.selectedOption = option;
                                previousDiff = diff;
                            }
                        }
                    }
                }
            }
            catch(Exception error) {

                ErrorLogger.log(this, error);
            }
        }
        catch(Exception arglistError) {

            ErrorLogger.log(this, arglistError);
        }
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if(dialog != null) {

            Window window = dialog.getWindow();
            if(window != null) {

                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        View root = inflater.inflate(R.layout.dialog_select_option, container);

        this.priceIcon = this.getDrawableRes(R.drawable.cdr_option_price);
        this.callIcon = this.getDrawableRes(R.drawable.cdr_option_call);
        this.putIcon = this.getDrawableRes(R.drawable.cdr_option_put);
        this.selectIcon = this.getDrawableRes(R.drawable.cdr_option_select);

        OptionCode selected = this.selectedOption;
        if(selected != null) {

            int index = -1;

            // A type other than 2 or 3 leaves index -1, and indexOf also gives -1 when the option
            // is not in the list.
            switch(selected.optionType) {

                case 2: {

                    index = this.callOptions.indexOf(selected);
                }
                break;

                case 3: {

                    index = this.putOptions.indexOf(selected);
                }
                break;
            }

            this.selectedPosition = index;
        }

        RecyclerView list = (RecyclerView)root.findViewById(R.id.rv_option_list);
        this.optionList = list;

        this.layoutManager = new VerticalLayoutManager(this);
        this.optionList.setLayoutManager(this.layoutManager);

        RecordListAdapter adapter = new RecordListAdapter(this, 0);
        this.optionList.setAdapter(adapter);

        Context context = this.getContext();
        Context metricsContext = this.getContext();
        if(metricsContext == null) { metricsContext = AppContext.context; }
        // 1dp is truncated to pixels before the 1.5 factor: density 3.0 gives 3, then 4.5, stored
        // as 4.
        int dividerWidth = (int)((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metricsContext.getResources().getDisplayMetrics()) * 1.5F);
        DividerDecoration decoration = new DividerDecoration(context, dividerWidth);
        list.addItemDecoration(decoration);

        Dialog outsideDialog = getDialog();
        // Outside touches are blocked until onViewCreated turns them back on. The
        // delayed task runs half a second after this step.
        if(outsideDialog != null) { outsideDialog.setCanceledOnTouchOutside(false); }
        handler.postDelayed(new DeferredTask(17, this), 500);

        return root;
    }

    /** A scroll still pending when the dialog closes is dropped: it needs the dialog's context. */
    @Override public final void onDestroyView() {

        // A null token removes every callback and message on this handler, so the 500 ms task is
        // dropped too if it has not run.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override public final void onStart() {

        super.onStart();
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if(dialog != null) {

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Kind 2 reads callOptions and any other kind reads putOptions. A position outside the list
     * leaves selectedOption as it was and reports false; the dialog is dismissed either way.
     */
    public final void selectOption(int position, int optionsKind) {

        boolean success = false;

        ArrayList<OptionCode> targetList = null;
        switch(optionsKind) {

            case 2: { targetList = this.callOptions; } break;

            default: {

                targetList = this.putOptions;
            }
            break;
        }

        if(position >= 0 && position < targetList.size()) {

            this.selectedOption = targetList.get(position);
            success = true;
        }

        this.notifyListener(success);

        this.dismiss();
    }

    public final void scrollToOption(int position) {

        VerticalLayoutManager lm = this.layoutManager;
        int firstVisible = lm.findFirstVisibleItemPosition();
        int lastVisible = lm.findLastVisibleItemPosition();

        boolean inView = (position >= firstVisible && position <= lastVisible);
        // A row outside the visible range is jumped to at once and a ScrollRunnable for it is
        // posted 100 ms later; a visible row is smooth-scrolled by SnapToStartScroller.
        if(!inView) {

            lm.scrollToPosition(position);
            this.handler.postDelayed(new ScrollRunnable(this, position), 100);
        }
        else {

            SnapToStartScroller scroller = new SnapToStartScroller(this.getContext());
            scroller.setTargetPosition(position);
            lm.startSmoothScroll(scroller);
        }
    }

    /**
     * Rebuilds callTotals and putTotals from the PushHandler's orders. Each source is copied while
     * holding its own lock, so the sums below run without any lock held. Filled orders add their
     * volume and open orders add their remaining volume, grouped by expiryText, with option type 2
     * as calls and every other type as puts.
     */
    public final void computeTotals() {

        ArrayList<OrderDetail> filledOrders = new ArrayList<>();
        {
            PushHandler pushHandler = PushHandler.getInstance();
            filledOrders.clear();
            synchronized(pushHandler.orderContracts) {

                for(OrderDetail order : (LinkedList<OrderDetail>)pushHandler.orderContracts) {

                    if(order.code instanceof OptionCode) { filledOrders.add(order); }
                }
            }
        }

        ArrayList<OrderOutstanding> outstandingOrders = new ArrayList<>();
        {
            PushHandler pushHandler = PushHandler.getInstance();
            outstandingOrders.clear();
            synchronized(pushHandler.outstandingOrders) {

                for(OrderOutstandingList outstandingList : (Collection<OrderOutstandingList>)pushHandler.outstandingOrders.values()) {

                    // A list is judged by its first entry: when that code is not an OptionCode,
                    // the whole list is skipped.
                    if(outstandingList.size() == 0 || !(((OrderOutstanding)outstandingList.get(0)).code instanceof OptionCode)) { continue; }

                    for(OrderOutstanding outstanding : (Iterable<OrderOutstanding>)outstandingList) {

                        // Orders with no remaining volume add nothing to open interest.
                        if(outstanding.volumeRemain == 0) { continue; }
                        outstandingOrders.add(outstanding);
                    }
                }
            }
        }

        LinkedHashMap<String, StrikeTotals> callTotals = this.callTotals;
        LinkedHashMap<String, StrikeTotals> putTotals = this.putTotals;

        callTotals.clear();
        putTotals.clear();

        // Key of the first map entry created; filled orders are counted first, so a filled order's
        // key comes ahead of any outstanding one.
        String firstExpiry = null;

        for(OrderDetail order : filledOrders) {

            StrikeTotals totals;

            if(((OptionCode)order.code).optionType == 2) {

                totals = callTotals.get(((OptionCode)order.code).expiryText);
                if(totals == null) {

                    String key = ((OptionCode)order.code).expiryText;
                    totals = new StrikeTotals();
                    callTotals.put(key, totals);
                    if(firstExpiry == null) { firstExpiry = ((OptionCode)order.code).expiryText; }
                }
            }
            else {

                totals = putTotals.get(((OptionCode)order.code).expiryText);
                if(totals == null) {

                    String key = ((OptionCode)order.code).expiryText;
                    totals = new StrikeTotals();
                    putTotals.put(key, totals);
                    if(firstExpiry == null) { firstExpiry = ((OptionCode)order.code).expiryText; }
                }
            }

            // Example: two filled call orders of volume 3 and 2 on the same expiry key give that
            // key a volume of 5.
            totals.volume += order.volume;
        }

        for(OrderOutstanding outstanding : outstandingOrders) {

            StrikeTotals totals;

            if(((OptionCode)outstanding.code).optionType == 2) {

                totals = callTotals.get(((OptionCode)outstanding.code).expiryText);
                if(totals == null) {

                    String key = ((OptionCode)outstanding.code).expiryText;
                    totals = new StrikeTotals();
                    callTotals.put(key, totals);
                    if(firstExpiry == null) { firstExpiry = ((OptionCode)outstanding.code).expiryText; }
                }
            }
            else {

                totals = putTotals.get(((OptionCode)outstanding.code).expiryText);
                if(totals == null) {

                    String key = ((OptionCode)outstanding.code).expiryText;
                    totals = new StrikeTotals();
                    putTotals.put(key, totals);
                    if(firstExpiry == null) { firstExpiry = ((OptionCode)outstanding.code).expiryText; }
                }
            }

            totals.openInterest += outstanding.volumeRemain;
        }

        // preselect the call option matching the first traded one
        if(firstExpiry != null) {

            if(this.callOptions.size() > 0) {

                for(OptionCode option : this.callOptions) {

                    if(option.expiryText.equals(firstExpiry)) {

                        this.selectedOption = option;
                        break;
                    }
                }
            }
        }
    }
}
