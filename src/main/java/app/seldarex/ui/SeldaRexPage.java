/*
 * Builds and drives the speed-order screen: a price ladder list fed by the shared OrderBook on one
 * side, and price, count and buy/sell controls on the other. Data callbacks such as onQuoteUpdate
 * and the refresh hooks never touch views directly. They post message codes to a main-looper
 * Handler, and stopUpdates drops every pending one when another tab becomes active or the product
 * is reset. The selected price is kept as selectedRow, a book row index, while the list shows a
 * window of rows starting at firstVisibleIndex, so scrolling converts between the two. Symbol and
 * option choices go through dialogs whose results come back to onResult, and buying or selling
 * either confirms through a dialog or sends at once, depending on a feature flag.
 */
package app.seldarex.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;
import com.brilaria.ui.speed.SpeedMainFragment;

import app.notice.PushHandler;
import app.trade.market.OrderSession;
import app.trade.order.CountPair;
import app.format.ValueFormatter;
import app.dialog.CodeSelectDialog;
import app.dialog.CountDialog;
import app.dialog.MessageDialog;
import app.dialog.OptionSelectDialog;
import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.FragmentDismissListener;
import app.ui.handlers.MessageDispatcher;
import app.widget.DividerDecoration;
import app.widget.SnapToStartScroller;
import app.recycler.RecyclerScrollListener;
import app.orderbook.OrderBook;
import app.orderbook.OrderBookRow;
import trade.data.CodeMarketPair;
import trade.data.DataType;
import trade.data.OptionCode;
import trade.data.OrderSide;
import trade.data.ProductCode;
import trade.data.ProductType;
import config.FeatureFlags;

import java.util.ArrayList;

public final class SeldaRexPage extends HogaController implements
        View.OnClickListener, FragmentDismissListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Message codes posted to the handler; stopUpdates removes exactly these four, so pending work
     * of each kind is dropped when the page stops updating.
     */
    private static final int MESSAGE_UPDATE_HOGA        = 1;
    private static final int MESSAGE_SCROLL_TO_CURRENT  = 11;
    private static final int MESSAGE_SCROLL_TO_SELECTED = 12;
    private static final int MESSAGE_UPDATE_PRICE       = 13;

    public static final int DEFAULT_VALUE = 0;

    public AppCompatCheckBox autoScrollCheckBox;

    public Button selectCodeButton;
    public ImageButton selectOptionButton;

    public TextView maxSellingCountText;
    public TextView maxBuyingCountText;

    public TextView priceText;
    public TextView countText;
    public AppCompatCheckBox marketPriceCheckBox;

    public RecyclerView orderList;

    public int defaultColor;
    public int currentColor;
    public int upRangeColor;
    public int downRangeColor;
    public int ofJunilColor;

    public int sellingColor;
    public int buyingColor;

    public int grayColor;

    public Drawable defaultBackground;

    public final OrderBook orderBook = OrderBook.getInstance();

    /**
     * Side of the order being placed; the buy and sell buttons set it just before the order path
     * runs, and sendOrder reads it.
     */
    public OrderSide orderType = OrderSide.POS_NONE;
    /**
     * Index of the selected price row in orderBook, or -1 for no selection; updatePriceView resets
     * any out-of-range value to -1.
     */
    public int selectedRow = -1;

    /**
     * Window of book rows shown in the list; adapter position p corresponds to book row
     * firstVisibleIndex + p, which is why scrollToCurrent subtracts firstVisibleIndex before
     * scrolling.
     */
    public final ArrayList<OrderBookRow> visibleRows = new ArrayList<>();
    public int firstVisibleIndex = 0;
    public final Handler handler;

    public SeldaRexAdapter adapter;
    public androidx.recyclerview.widget.LinearLayoutManager layoutManager;

    public SeldaRexPage(SpeedMainFragment fragment)
    {
        super(fragment);

        // Bound to the main looper, so each posted message is handled on the UI thread whichever
        // thread posted it.
        handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(14, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Resolved before inflation; updatePriceView relies on currentColor, upRangeColor,
        // downRangeColor and defaultBackground.
        defaultColor  = getColorRes(R.color.column_hoga_default);
        currentColor  = getColorRes(R.color.column_hoga_current);
        upRangeColor = getColorRes(R.color.column_hoga_up_range);
        downRangeColor= getColorRes(R.color.column_hoga_down_range);
        ofJunilColor = getColorRes(R.color.column_hoga_of_junil);

        sellingColor  = getColorRes(R.color.column_selling_5hoga);
        buyingColor  = getColorRes(R.color.column_buying_5hoga);
        grayColor = getColorRes(R.color.gray_f2);

        defaultBackground = getDrawableRes(R.drawable.light_gray_box_selector);

        View baseView = inflater.inflate(R.layout.fragment_speed_order, parent, false);

        final int[] VIEW_LIST = {
                R.id.iv_show_current_hoga,
                R.id.btn_select_code, R.id.btn_select_option,
                R.id.btn_init_all,
                R.id.btn_price_minus, R.id.btn_price_plus,
                R.id.btn_count_minus, R.id.btn_count_plus,
                R.id.tv_count,
                R.id.cb_market_price_order,
                R.id.btn_buying, R.id.btn_selling };
        // Every id in VIEW_LIST must exist in the inflated layout, since a null from findViewById
        // would fail on setOnClickListener; all these clicks route to onClick.
        for (int id : VIEW_LIST) {
            baseView.findViewById(id).setOnClickListener(this);
        }

        // Splits the screen width by a float resource: a width of 1080 px and a rate of 0.4 give
        // 432 px to the left order panel and the remaining 648 px to the right panel; the cast
        // truncates any fraction and the right side absorbs it.
        TypedValue orderChartRate = new TypedValue();
        getResources().getValue(R.dimen.order_chart_width_rate, orderChartRate, true);
        float orderPartRate = orderChartRate.getFloat();

        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int orderPartWidth = (int)(screenWidth * orderPartRate);
        LinearLayout.LayoutParams orderLp = new LinearLayout.LayoutParams(
                orderPartWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        baseView.<LinearLayout>findViewById(R.id.ll_body_left).setLayoutParams(orderLp);
        // 남은 폭은 오른쪽 영역
        final int columnsPartWidth = screenWidth - orderPartWidth;
        LinearLayout.LayoutParams columnsLp = new LinearLayout.LayoutParams(
                columnsPartWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        baseView.<ConstraintLayout>findViewById(R.id.cl_body_right).setLayoutParams(columnsLp);

        this.autoScrollCheckBox = baseView.findViewById(R.id.cb_auto_scroll);
        // Checked before the listener is attached, so the initial state does not trigger
        // scrollToCurrent.
        this.autoScrollCheckBox.setChecked(true);
        this.autoScrollCheckBox.setOnCheckedChangeListener(this);

        this.selectCodeButton = baseView.findViewById(R.id.btn_select_code);
        this.selectOptionButton = baseView.findViewById(R.id.btn_select_option);

        this.maxSellingCountText = baseView.findViewById(R.id.tv_max_selling_count);
        this.maxBuyingCountText = baseView.findViewById(R.id.tv_max_buying_count);

        this.priceText = baseView.findViewById(R.id.tv_price);

        this.countText = baseView.findViewById(R.id.tv_count);

        this.marketPriceCheckBox = baseView.findViewById(R.id.cb_market_price_order);

        this.orderList = baseView.findViewById(R.id.rv_hoga_list_of_order);
        HogaController.configureRecycler(this.orderList);

        this.layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(requireContext());
        this.orderList.setLayoutManager(this.layoutManager);

        this.orderList.addItemDecoration(new DividerDecoration(getContext(), 0));
        this.orderList.addOnScrollListener(new RecyclerScrollListener(2, this));

        this.adapter = new SeldaRexAdapter(this);
        this.orderList.setAdapter(this.adapter);

        return baseView;
    }

    /* ==========================================================================================
     * @description LIFECYCLE
     * ==========================================================================================
     * */
    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Only one tab updates at a time: the previously active tab's pending messages are dropped
        // before this page registers itself as active.
        SpeedMainFragment fragment = this.fragment;
        if (fragment.activeTab != null) {
            fragment.activeTab.stopUpdates();
        }
        fragment.activeTab = this;

        PushHandler.getInstance().sendMessage(getString(R.string.action_open_speed_order));

        updateSelectedCode();

        // Posted rather than called directly, so it runs after onResume returns, and stopUpdates
        // can still cancel it.
        handler.sendEmptyMessageDelayed(MESSAGE_SCROLL_TO_CURRENT, 100);
    }

    @Override
    public void stopUpdates()
    {
        // Called on the old page from onResume and from resetSession; afterwards no queued hoga
        // update, scroll or price refresh of this page runs, though new posts are still accepted.
        handler.removeMessages(MESSAGE_UPDATE_HOGA);

        handler.removeMessages(MESSAGE_SCROLL_TO_CURRENT);
        handler.removeMessages(MESSAGE_SCROLL_TO_SELECTED);
        handler.removeMessages(MESSAGE_UPDATE_PRICE);
    }

    @Override
    public void onQuoteUpdate(OrderSession session)
    {
        // Calls session.onStart on every quote, then always queues an immediate list refresh.
        session.onStart();

        handler.sendEmptyMessage(MESSAGE_UPDATE_HOGA);
        OrderBook book = this.orderBook;
        // 현재 위치가 바뀐 경우에만 다시 스크롤
        if (book.lastIndex != book.currentIndex || book.lastOffset != book.currentOffset)
        {
            // A moved current price also refreshes the price view, and the 100 ms delay puts the
            // scroll after the refresh queued just above.
            handler.sendEmptyMessage(MESSAGE_UPDATE_PRICE);
            handler.sendEmptyMessageDelayed(MESSAGE_SCROLL_TO_CURRENT, 100);
        }
    }

    @Override
    public void onTradeUpdate(OrderSession session)
    {
        // Trade updates only call session.onStop; nothing on this page is redrawn for them.
        session.onStop();
    }

    @Override
    public void onHogaRefresh() {
        // Each refresh hook queues a list update after 200 ms; every call adds its own message,
        // and earlier pending ones stay queued.
        handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_HOGA, 200);
    }

    @Override
    public void onOrderRefresh() {
        handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_HOGA, 200);
    }

    @Override
    public void onBalanceRefresh() {
        handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_HOGA, 200);
    }

	/* ==========================================================================================
	 * @description RECYCLERVIEW UTILITIES
	 * ==========================================================================================
	 * */

    /**
     * @description 화면 밖이면 바로 이동 후 다시 스크롤 요청, 화면 안이면 부드럽게 스크롤
     */
    public void scrollToRow(int position)
    {
        // Positions here are adapter positions and the bounds are inclusive, so a partly visible
        // edge row counts as on screen; with no rows laid out both calls return -1, so any
        // position of 0 or more takes the jump path.
        boolean result = (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition());
        if (!result) {
            layoutManager.scrollToPosition(position);

            // The target position rides in arg1 of the delayed message.
            handler.sendMessageDelayed(
                    handler.obtainMessage(MESSAGE_SCROLL_TO_SELECTED, position, 0), 100);
        } else {
            // A new scroller is built per call because a SmoothScroller instance is meant for a
            // single run.
            SnapToStartScroller scroller = new SnapToStartScroller(this.getContext());
            scroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(scroller);
        }

        // Rebinds every row after either path.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * @description 현재가 위치로 스크롤
     */
    public void scrollToCurrent(boolean force)
    {
        OrderBook book = this.orderBook;

        // 자동 스크롤 체크
        if (!force && !this.autoScrollCheckBox.isChecked()) {
            return;
        }

        // orderBook 미갱신시 대기
        if (!book.ready) { return; }

        // The radius keeps the current row at least seven rows inside the shown window and sets
        // how far above it the scroll target lies.
        final int radius = 7;
        int index = 0;

        // 리스트에서 current index 의 범위 체크
        if (force || this.autoScrollCheckBox.isChecked())
        {
            index = book.currentIndex;
            // Example: firstVisibleIndex 10 and 30 shown rows give a valid range from 17 up to but
            // not including 33; a currentIndex of 20 passes, while 5 or 40 queues a list update
            // 200 ms later with arg1 set to 1 and stops here.
            int minIndex = this.firstVisibleIndex + radius;
            int maxIndex = this.firstVisibleIndex + this.visibleRows.size() - radius;
            boolean result = (index >= minIndex && index < maxIndex);
            if (!result) {
                // view 갱신
                handler.sendMessageDelayed(
                    handler.obtainMessage(MESSAGE_UPDATE_HOGA, 1, 0), 200);
                return;
            }
        }

        OrderBookRow currRow = book.getRow(book.currentIndex);

        // Select position
        index   = (book.currentIndex) - (radius - (currRow.side == OrderSide.POS_SELL ? 1 : 0));
        // The target computed above lies seven rows before the current row, or six when that row
        // is on the sell side; continuing the example, currentIndex 20 gives 13, or 14 for a sell
        // row, and the result is clamped to 0..maxStartIndex.
        if (index < 0) {
            index = 0;
        }
        else if (index > book.maxStartIndex) {
            index = book.maxStartIndex;
        }

        // index view 범위 체크
        if (force) {
            // With force, a target outside the shown window (the end bound is inclusive) discards
            // the window and queues an immediate rebuild instead of scrolling.
            if (index < this.firstVisibleIndex || index > this.firstVisibleIndex + this.visibleRows.size())
            {
                this.visibleRows.clear();
                handler.sendEmptyMessage(MESSAGE_UPDATE_HOGA);
                return;
            }
        }

        // Converts the book index to an adapter position: with firstVisibleIndex 10, target 13
        // scrolls to position 3; a negative result is clamped to 0.
        scrollToRow(Math.max(index - firstVisibleIndex, 0));
    }

    /**
     * Forgets the rows and the selected price of the previous product.
     */
    public void resetSession()
    {
        // Pending messages are dropped first, so none of them redraws rows of the previous
        // product.
        stopUpdates();
        this.visibleRows.clear();
        this.firstVisibleIndex = 0;
        this.selectedRow = -1;
        // The adapter is null until onCreateView runs; after that the list is refreshed, and
        // updatePriceView, seeing -1, clears the price text and restores the default background.
        if (this.adapter != null) {
            this.adapter.refresh();
            updatePriceView();
        }
    }

    /**
     * Shows the orderable counts (first selling, second buying); null clears them.
     */
    public void updateQuote(CountPair pair)
    {
        // Does nothing until onCreateView has assigned the count views.
        if (this.maxSellingCountText == null) {
            return;
        }
        this.maxSellingCountText.setText(pair == null ? "" : ValueFormatter.formatLong(pair.maxSell));
        this.maxBuyingCountText.setText(pair == null ? "" : ValueFormatter.formatLong(pair.maxBuy));
    }

    /*
     * @description 선택 종목 표시, 옵션 상품이면 옵션 선택 버튼 표시
     */
    public void updateSelectedCode()
    {
        CodeMarketPair config = SpeedMainFragment.selectedSymbol;
        // Reads the fragment-wide static selection, so nothing changes while no symbol is set.
        if (config == null) {
            return;
        }

        String title = config.displayName() + "\n" + config.codeAndTicks();
        this.selectCodeButton.setText(title);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between option and non-option products.
        this.selectOptionButton.setVisibility(config.code.productType == ProductType.PRODUCT_OPTIONS
                ? View.VISIBLE : View.INVISIBLE);
    }

	/* ==========================================================================================
	 * @description DIALOG CALLBACKS
	 * ==========================================================================================
	 * */
    @Override
    public void onResult(BaseDialogFragment dialog, boolean isPositive)
    {
        final SpeedMainFragment main = this.fragment;
        // Dialogs are told apart by class; only the message dialog is also checked by tag.
        if (dialog instanceof CodeSelectDialog)
        {
            CodeSelectDialog codeDialog = (CodeSelectDialog) dialog;
            if (isPositive)
            {
                CodeMarketPair config = codeDialog.selectedSelection;
                // An options product needs a second choice in the option dialog before any switch
                // happens; other products switch immediately.
                if (config.code.productType == ProductType.PRODUCT_OPTIONS)
                {
                    FragmentManager fm = getParentFragmentManager();

                    ProductCode pcode = config.code;
                    // Defaults come from the chosen product (option type 1, its tick fraction, no
                    // expiry) and are replaced by the last traded option when one exists.
                    int optionType = 1, tickNumerator = pcode.tickNumerator, tickDenominator = pcode.tickDenominator;
                    String expiryDate = null;

                    if (main.currentTrade != null) {
                        OptionCode code = main.currentTrade;
                        expiryDate = code.expiryText;
                        optionType = code.optionType;
                        tickNumerator = code.tickNumerator;
                        tickDenominator = code.tickDenominator;
                    }

                    OptionSelectDialog optionDialog = OptionSelectDialog.newInstance(expiryDate, config.market,
                            optionType, tickNumerator, tickDenominator);
                    // newInstance may return null, which is reported to the user instead of
                    // opening a dialog.
                    if (optionDialog == null) {
                        showMessage(getString(R.string.error_not_correct_request_info));
                        return;
                    }
                    optionDialog.listener = this;
                    optionDialog.show(fm, "SelectOptionDialogFragment");
                }
                else {
                    main.switchSymbol(this, config, true);
                }
            }
        }
        else if (dialog instanceof OptionSelectDialog)
        {
            // Without a current session the option result is dropped.
            OrderSession session = main.currentSession;
            if (session == null) { return; }

            OptionSelectDialog selectDialog = (OptionSelectDialog) dialog;
            if (isPositive)
            {
                CodeMarketPair profile = new CodeMarketPair(selectDialog.selectedOption, selectDialog.marketType);
                // Choosing the same option and market again does nothing; otherwise currentTrade
                // is set before switching, so the next code dialog starts from this option.
                if (!session.codePair.equals(profile))
                {
                    main.currentTrade = selectDialog.selectedOption;
                    main.switchSymbol(this, profile, true);
                }
            }
        }
        else if (dialog instanceof CountDialog)
        {
            CountDialog countDialog = (CountDialog) dialog;
            if (isPositive) {
                this.countText.setText(String.valueOf(countDialog.count));
            }
        }
        else if (dialog instanceof MessageDialog)
        {
            // The tag matches the one confirmOrder uses to show the dialog, and a positive answer
            // here is how the confirm path reaches sendOrder.
            if (dialog.getTag() != null && dialog.getTag().equals("OrderConfirmDialog"))
            {
                if (isPositive) {
                    sendOrder();
                }
            }
        }
    }

	/* ==========================================================================================
	 * @description DETECTORS IMPLEMENTED
     *  CompoundButton
     *      - onCheckedChange
     *  OnClickListener
     *      - onClick
	 * ==========================================================================================
	 * */
    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Only turning auto-scroll on acts, with a forced scroll; turning it off just makes later
        // non-forced scrollToCurrent calls return early.
        if (checkBox == this.autoScrollCheckBox && isChecked) {
            scrollToCurrent(true);
        }
    }

    public void onClick(View view)
    {
        final int id = view.getId();
        final SpeedMainFragment main = this.fragment;

        if (id == R.id.iv_show_current_hoga) {
            AppContext.handleClick(view);
        	scrollToCurrent(true);
        }
        else if (id == R.id.btn_select_code)
        {
            AppContext.handleClick(view);

            OrderSession session = main.currentSession;
            if (session == null) {
                return;
            }
            FragmentManager fm = getParentFragmentManager();
            CodeMarketPair config = session.codePair;

            // The dialog starts from the session's current code and the market's numeric code.
            String codeName = config.code.code;
            int selectedDepot = config.market.toCode();

            BaseDialogFragment codeDialog = new CodeSelectDialog();

            Bundle args = new Bundle();
            args.putString("CurrentCode", codeName);
            args.putInt("MarketType", selectedDepot);
            codeDialog.setArguments(args);

            codeDialog.listener = this;
            codeDialog.show(fm, "SelectCodeDialogFragment");
        }
    	else if (id == R.id.btn_select_option)
        {
            AppContext.handleClick(view);

            OrderSession session = main.currentSession;
            if (session == null) {
                return;
            }
            FragmentManager fm = getParentFragmentManager();
            CodeMarketPair config = session.codePair;
            // Only an OptionCode carries expiry, option type and tick data, so for other products
            // this button has no effect.
            if (!(config.code instanceof OptionCode)) {
                return;
            }
            OptionCode option = (OptionCode)config.code;
            String expiryDate = option.expiryText;
            int optionType = option.optionType,
                    tickNumerator = option.tickNumerator,
                    tickDenominator = option.tickDenominator;

            BaseDialogFragment optionSelectDialog = OptionSelectDialog.newInstance(expiryDate, config.market,
                    optionType, tickNumerator, tickDenominator);

            if (optionSelectDialog == null) {
                showMessage(getString(R.string.error_not_correct_request_info));
                return;
            }
            optionSelectDialog.listener = this;
            optionSelectDialog.show(fm, "SelectOptionDialogFragment");
        }
        else if (id == R.id.btn_init_all)
        {
            // Resets the count to 1, clears the market-price choice and selects the current price
            // row, which updatePriceView then shows in currentColor.
            this.countText.setText("1");
            this.marketPriceCheckBox.setChecked(false);

            this.selectedRow = this.orderBook.currentIndex;
            updatePriceView();
        }
        else if (id == R.id.btn_count_plus)
        {
            // Integer.parseInt throws if the count text is not a plain integer, so this text must
            // hold only digits.
            int count = Integer.parseInt(this.countText.getText().toString()) + 1;
            this.countText.setText(String.valueOf(count));
        }
        else if (id == R.id.btn_count_minus)
        {
            int count = Integer.parseInt(this.countText.getText().toString()) - 1;
            // This button never takes the count below 1; for example 1 minus 1 gives 0, which is
            // raised back to 1.
            if (count < 1){
                count = 1;
            }
            this.countText.setText(String.valueOf(count));
        }
        else if (id == R.id.tv_count)
        {
            FragmentManager fm = getParentFragmentManager();

            int count = Integer.parseInt(this.countText.getText().toString());
            // A count of 0 or less is passed to the dialog as 1; showNow adds the dialog
            // synchronously.
            if (count <= 0){
                count = 1;
            }
            CountDialog countDialog = new CountDialog();
            Bundle args = new Bundle();
            args.putInt("Count", count);
            countDialog.setArguments(args);

            countDialog.listener = this;
            countDialog.showNow(fm, "CountNumberPadDialogFragment");
        }
        else if (id == R.id.btn_price_minus)
        {
            // Price minus moves the selection one row further down the list (index + 1), clamped
            // to the last row; without a selection it does nothing.
            if (this.selectedRow == -1) {
                return;
            }

            if (this.orderBook.getRowCount() == 0) {
                return;
            }

            this.selectedRow += 1;
            if (this.selectedRow >= this.orderBook.getRowCount()) {
                this.selectedRow = this.orderBook.getRowCount() - 1;
            }
            updatePriceView();
        }
        else if (id == R.id.btn_price_plus)
        {
            // Price plus moves the selection one row up (index - 1), clamped to row 0.
            if (this.selectedRow == -1) {
                return;
            }
            this.selectedRow -= 1;
            if (this.selectedRow < 0) {
                this.selectedRow = 0;
            }
            updatePriceView();
        }
        else if (id == R.id.btn_buying)
        {
            // Further taps are throttled for 1000 ms; orderType is set first because sendOrder,
            // reached directly or after confirmation, reads it.
            AppContext.throttleClick(view, 1000);

            orderType = OrderSide.POS_BUY;
            // When the flag is false the user confirms through a dialog; when it is true the order
            // goes out at once.
            if (!FeatureFlags.getBoolean("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
                confirmOrder();
            } else {
                sendOrder();
            }
        }
        else if (id == R.id.btn_selling)
        {
            AppContext.throttleClick(view, 1000);

            // Same flow as buying, with the sell side.
            orderType = OrderSide.POS_SELL;
            if (!FeatureFlags.getBoolean("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
                confirmOrder();
            } else {
                sendOrder();
            }
        }
    }

	/* ==========================================================================================
	 * @description EVENT HANDLERS
	 * ==========================================================================================
	 * */
    public void confirmOrder()
    {
        // Same guards as sendOrder: a selected row inside the book and a chosen symbol; otherwise
        // no dialog is shown.
        if (this.selectedRow < 0) {
            return;
        }
        if (this.selectedRow >= this.orderBook.getRowCount()) {
            return;
        }

        CodeMarketPair symbol = SpeedMainFragment.selectedSymbol;
        if (symbol == null) {
            return;
        }
        OrderBookRow row = this.orderBook.getRow(this.selectedRow);
        String priceText = row.price;
        String countText = this.countText.getText().toString();
        // parseInt throws on a non-numeric count.
        int count = Integer.parseInt(countText);

        String message = "";
        // The market-price message omits price and count; otherwise it shows the row's price and
        // the count.
        if (this.marketPriceCheckBox.isChecked()) {
            message = getString(R.string.market_price);
        } else {
            message = getString(R.string.order_info, row.price, count);
        }
        message += "\n" + getString(R.string.are_you_order);
        String hintMessage = getString(R.string.how_to_turn_off_popup);

        FragmentManager fm = getParentFragmentManager();
        MessageDialog alertDialog = MessageDialog.create(message, hintMessage, -1);
        // If create returns null, no dialog appears and no order is sent.
        if (alertDialog != null) {
            alertDialog.listener = this;
            alertDialog.show(fm, "OrderConfirmDialog");
        }
    }

    public void sendOrder()
    {
        if (this.selectedRow < 0) {
            return;
        }
        if (this.selectedRow >= this.orderBook.getRowCount()) {
            return;
        }

        CodeMarketPair symbol = SpeedMainFragment.selectedSymbol;
        if (symbol == null) {
            return;
        }

        OrderBookRow row = this.orderBook.getRow(this.selectedRow);

        // The local orderType is the price-type code sent with the order (3 for market price, 2
        // otherwise) and is separate from the field this.orderType, which holds the side.
        String count, price, orderPrice;
        int orderType;

        count = AppContext.digitsOnly(this.countText.getText().toString());
        orderPrice = row.orderPrice;
        price = row.price;
        // A market-price order sends "0" as both the displayed price and the order price.
        if (this.marketPriceCheckBox.isChecked()) {
            orderType = 3;
            price = orderPrice = "0";
        } else {
            orderType = 2;
        }

        // Notice
        String typeCode = DataType.marketLabel(orderType);
        String orderTitle = getString(R.string.new_order);
        String message = String.format("%s: %s[%s]","주문", orderTitle, typeCode);
        // The notice goes out before the order and carries the display price, while the order
        // itself carries orderPrice.
        PushHandler.getInstance().sendNotice(message, symbol.code.korName, price, this.orderType, count);

        // Order
        PushHandler.getInstance().sendOrder(symbol, this.orderType, orderType, orderPrice, count);
    }

	/* ==========================================================================================
	 * @description UPDATE VIEWS
	 * ==========================================================================================
	 * */
    public void updatePriceView()
    {
        // Any out-of-range selection, including -1 for no selection or an index past a shrunken
        // book, is reset to -1, and the price box shows empty text on the default selector.
        if (this.selectedRow < 0 || this.selectedRow >= this.orderBook.getRowCount())
        {
            this.selectedRow = -1;
            this.priceText.setText("");
            this.priceText.setBackground(defaultBackground);
            return;
        }

        OrderBookRow row = orderBook.getRow(this.selectedRow);
        this.priceText.setText(row.price);
        // Colour depends on position relative to the current price row: the same index gives
        // currentColor, a smaller one upRangeColor and a larger one downRangeColor; with
        // currentIndex 20, row 18 is up-range and row 23 down-range. setBackgroundColor replaces
        // the selector drawable until the next reset.
        this.priceText.setBackgroundColor(this.selectedRow == this.orderBook.currentIndex ?
                this.currentColor : this.selectedRow < this.orderBook.currentIndex ?
                        this.upRangeColor : this.downRangeColor);
    }
}
