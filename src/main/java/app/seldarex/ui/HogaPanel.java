/*
 * Drives the speed order-book tab. The tab holds a list of book rows, a list of the latest
 * contracts, price summary fields and the orderable counts. It also opens dialogs for choosing a
 * product or an option and for confirming a quick order. The update callbacks do little work
 * themselves; they post numbered messages to a main-looper Handler, and its MessageDispatcher
 * carries out the refresh. onResume makes this panel the fragment's active tab after stopping the
 * previous one, and onPause and resetSession remove the pending messages. Dialog results come back
 * through onResult, which then opens the next dialog, switches the symbol or sends an order.
 */
package app.seldarex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;
import enums.AppEnums;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;
import com.brilaria.ui.speed.SpeedMainFragment;

import app.recycler.RecyclerScrollListener;

import java.util.ArrayList;
import java.util.LinkedList;

import app.ui.listener.RecordListAdapter;
import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.FragmentDismissListener;
import app.dialog.CodeSelectDialog;
import app.dialog.OptionSelectDialog;
import app.dialog.SeldaRexDialog;
import app.common.EnumFromIntException;
import app.format.ValueFormatter;
import app.ui.handlers.MessageDispatcher;
import app.list.VerticalLayoutManager;
import logging.ErrorLogger;
import app.notice.PushHandler;
import app.orderbook.OrderBook;
import app.orderbook.OrderBookRow;
import app.widget.DividerDecoration;
import app.widget.SnapToStartScroller;
import app.trade.market.OrderSession;
import app.trade.order.CountPair;

import trade.data.CodeMarketPair;
import trade.data.DataType;
import trade.data.ContractTick;
import trade.data.OptionCode;
import trade.data.Quote;
import trade.data.OrderSide;
import trade.data.ProductCode;
import trade.data.ProductType;

public final class HogaPanel extends HogaController implements View.OnClickListener, FragmentDismissListener, CompoundButton.OnCheckedChangeListener {

	public static final int INITIAL_INDEX = 0;
	/**
	 * Bound to the main looper, so the dispatcher handles each posted message on the UI thread.
	 * This class posts codes 1, 2, 11 and 12, and stopUpdates removes all four.
	 */
	public final Handler messageHandler;
	public final OrderBook market = OrderBook.getInstance();
	/**
	 * Window of book rows loaded into the list. firstVisibleIndex is the book index of its first
	 * element, so list position p corresponds to book index p + firstVisibleIndex, as
	 * scrollToCurrent assumes.
	 */
	public final ArrayList<OrderBookRow> visibleRows = new ArrayList<>();
	public int firstVisibleIndex = 0;
	/**
	 * Contract rows shown by ContractAdapter, filled from session.history in onTradeUpdate.
	 * History entries ahead of the current head are treated as newer and are placed in front.
	 */
	public final LinkedList<ContractTick> contractRows = new LinkedList<>();
	public ContractAdapter contractAdapter;
	public RecordListAdapter hogaAdapter;
	public Button codeButton;
	public AppCompatCheckBox autoScrollCheck;
	public ImageButton optionButton;
	public androidx.recyclerview.widget.LinearLayoutManager layoutManager;
	public RecyclerView hogaList;
	public RecyclerView contractList;
	public TextView exchangeRateTitle;
	public TextView exchangeRateText;
	public TextView tickValuationText;
	public TextView junilPriceText;
	public TextView openText;
	public TextView highText;
	public TextView lowText;
	public TextView upDownRangeText;
	public TextView upDownRateText;
	public TextView maxSellingText;
	public TextView maxBuyingText;
	public int defaultColor;
	public int currentColor;
	public int upRangeColor;
	public int downRangeColor;
	public int junilColor;
	public int sellingColor;
	public int buyingColor;
	public int grayColor;
	public int whiteColor;

	public HogaPanel(SpeedMainFragment fragment) {
		super(fragment);
		messageHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(12, this));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		defaultColor = getColorRes(R.color.column_hoga_default);
		currentColor = getColorRes(R.color.column_hoga_current);
		upRangeColor = getColorRes(R.color.column_hoga_up_range);
		downRangeColor = getColorRes(R.color.column_hoga_down_range);
		junilColor = getColorRes(R.color.column_hoga_of_junil);
		sellingColor = getColorRes(R.color.column_selling_5hoga);
		buyingColor = getColorRes(R.color.column_buying_5hoga);
		grayColor = getColorRes(R.color.gray_f2);
		whiteColor = getColorRes(R.color.white);
		View root = inflater.inflate(R.layout.fragment_speed_hoga, container, false);
		autoScrollCheck = root.findViewById(R.id.cb_auto_scroll);
		// The box is checked before the listener is attached, so no onCheckedChanged runs now and
		// no scroll is tried before the lists are set up.
		autoScrollCheck.setChecked(true);
		autoScrollCheck.setOnCheckedChangeListener(this);
		root.findViewById(R.id.iv_show_current_hoga).setOnClickListener(this);
		root.findViewById(R.id.btn_select_code).setOnClickListener(this);
		root.findViewById(R.id.btn_select_option).setOnClickListener(this);
		codeButton = root.findViewById(R.id.btn_select_code);
		optionButton = root.findViewById(R.id.btn_select_option);
		exchangeRateTitle = root.findViewById(R.id.tv_right_info_exchange_rate_title);
		exchangeRateText = root.findViewById(R.id.tv_right_info_exchange_rate);
		tickValuationText = root.findViewById(R.id.tv_right_info_tick_valuation);
		junilPriceText = root.findViewById(R.id.tv_right_info_junil_price);
		openText = root.findViewById(R.id.tv_right_info_open);
		lowText = root.findViewById(R.id.tv_right_info_low);
		highText = root.findViewById(R.id.tv_right_info_high);
		upDownRangeText = root.findViewById(R.id.tv_right_info_up_down_range);
		upDownRateText = root.findViewById(R.id.tv_right_info_up_down_rates);
		maxSellingText = root.findViewById(R.id.tv_max_selling_count);
		maxBuyingText = root.findViewById(R.id.tv_max_buying_count);
		hogaList = root.findViewById(R.id.rv_hoga_list_of_hoga);
		// configureRecycler also clears the recycled pool, so it is applied before any adapter is
		// attached.
		configureRecycler(hogaList);
		layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(requireContext());
		hogaList.setLayoutManager(layoutManager);
		hogaList.addItemDecoration(new DividerDecoration(getContext(),0));
		contractList = root.findViewById(R.id.rv_contract_counts);
		VerticalLayoutManager manager = new VerticalLayoutManager(this);
		contractList.setLayoutManager(manager);
		contractList.addItemDecoration(new DividerDecoration(getContext(),0));
		contractAdapter = new ContractAdapter(this);
		contractList.setAdapter(contractAdapter);
		hogaList.addOnScrollListener(new RecyclerScrollListener(1,this));
		hogaAdapter = new RecordListAdapter(this,0);
		hogaList.setAdapter(hogaAdapter);
		return root;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// A hidden tab takes no more updates; onResume starts them again.
		stopUpdates();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Only one tab takes updates at a time: the previous active tab is stopped before this
		// panel replaces it. Message 11, queued after 100 ms, is the same code that onQuoteUpdate
		// posts when the current row moves.
		SpeedMainFragment fragment = this.fragment;
		HogaController panel = fragment.activeTab;
		if(panel != null)
			panel.stopUpdates();
		fragment.activeTab = this;
		PushHandler.getInstance().sendMessage(getString(R.string.action_open_speed_hoga));
		updateHeader();
		messageHandler.sendEmptyMessageDelayed(11, 100L);
	}

	@Override
	public final void stopUpdates() {
		// removeMessages drops every queued message with that code, delayed or not. Messages with
		// other codes stay queued.
		Handler handler = messageHandler;
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(11);
		handler.removeMessages(12);
	}

	@Override
	public final void onQuoteUpdate(OrderSession session) {
		// Always queues message 1 after 200 ms. Message 11 is added after 300 ms only when the
		// book's current index or offset differs from the last one recorded. For example,
		// lastIndex 40 against currentIndex 41 counts as a move.
		session.onStart();
		Handler handler = messageHandler;
		handler.sendEmptyMessageDelayed(1, 200L);
		OrderBook market = this.market;
		boolean moved = !(market.lastIndex == market.currentIndex && market.lastOffset == market.currentOffset);
		if(moved)
			handler.sendEmptyMessageDelayed(11, 300L);
	}

	@Override
	public final void onTradeUpdate(OrderSession session) {
		session.onStop();
		Quote position = session.quote;
		// The colour code starts at 3 and is then set from the first character of the sign. The
		// characters '1' to '5' map to 2 to 6, and a character with code 0 maps to 1. Any other
		// character throws, and an empty sign fails in charAt. In both cases the catch logs the
		// error and the change and rate texts keep their previous values.
		int color = 3;
		try{
			char trend = position.sign.charAt(0);
			switch(trend){
				case 0:
					color = 1;
					break;
				case '1':
					color = 2;
					break;
				case '2':
					color = 3;
					break;
				case '3':
					color = 4;
					break;
				case '4':
					color = 5;
					break;
				case '5':
					color = 6;
					break;
				default:
					throw new EnumFromIntException("not found", trend);
			}
			upDownRangeText.setTextColor(AppEnums.trendColor(color));
			// Price type 12 is formatted through ValueFormatter.formatByType with the session.
			// Every other type shows the raw change string.
			String value=(session.codePair.code.priceType == 12) ? (AppEnums.trendSign(color) + ' ' + ValueFormatter.formatByType(position.change, session)) :
			(AppEnums.trendSign(color) + ' ' + position.change);
			upDownRangeText.setText(value);
			upDownRateText.setTextColor(AppEnums.trendColor(color));
			value= position.rate + "%";
			upDownRateText.setText(value);
		}catch(Exception ex){
			ErrorLogger.log(this, ex);
		}

		// Open, low and high each compare with the base price using compareTo. A strictly greater
		// value takes colour 3; an equal or smaller one takes 6. These lines are outside the try,
		// so a failure here is not caught by it.
		color = (position.open.compareTo(position.basePrice) > 0) ? 3 : 6;
		openText.setTextColor(AppEnums.trendColor(color));
		String value = (session.codePair.code.priceType == 12) ? ValueFormatter.formatByType(position.open, session) : position.open;
		openText.setText(value);
		color = (position.low.compareTo(position.basePrice) > 0) ? 3 : 6;
		lowText.setTextColor(AppEnums.trendColor(color));
		value = (session.codePair.code.priceType == 12) ? ValueFormatter.formatByType(position.low, session) : position.low;
		lowText.setText(value);
		color = (position.high.compareTo(position.basePrice) > 0) ? 3 : 6;
		highText.setTextColor(AppEnums.trendColor(color));
		value = (session.codePair.code.priceType == 12) ? ValueFormatter.formatByType(position.high, session) : position.high;
		highText.setText(value);
		// Merge the newest contracts into the front of the list, keeping at most 8 rows.
		LinkedList<ContractTick> target = contractRows;
		LinkedList<ContractTick> source = session.history;
		boolean requestRefresh = false;
		// Holding the history's lock keeps size, indexOf and get consistent with respect to other
		// code that synchronizes on the same list.
		synchronized(source){
			if(source.size() != 0){
				// On the first fill the whole history is copied, with no trimming to 8.
				if(target.size() == 0){
					target.addAll(source);
					requestRefresh = true;
				}else{
					ContractTick first = target.getFirst();
					// indexOf finds the old head by ContractTick.equals. The result decides how
					// the two lists are merged.
					int index = source.indexOf(first);
					if(index == -1){
						// When the head is no longer in source, the newer rows go in front and the
						// oldest are trimmed to 8. A source of 8 or more replaces the list outright.
						if(source.size() < 8){
							target.addAll(0, source);
							while (target.size() > 8) {
								target.removeLast();
							}
						}else{
							target.clear();
							target.addAll(source);
						}
						requestRefresh = true;
					}else if(index != 0){
						for(int i = index - 1 ; i >= 0 ; i--)
							target.addFirst(source.get(i));
						while(target.size() > 8)
							target.removeLast();
						requestRefresh = true;
					}
				}
			}
		}
		// Message 2 is posted only when contractRows changed, and with no delay.
		if(requestRefresh)
			messageHandler.sendEmptyMessage(2);
	}

	@Override
	public final void onOrderRefresh() {
		// Order, order-book and balance events all queue the same message 1 after 200 ms that
		// onQuoteUpdate posts.
		messageHandler.sendEmptyMessageDelayed(1,200L);
	}

	@Override
	public final void onHogaRefresh() {
		messageHandler.sendEmptyMessageDelayed(1,200L);
	}

	@Override
	public final void onBalanceRefresh() {
		messageHandler.sendEmptyMessageDelayed(1,200L);
	}

	/**
	 * This runs only when forced or when auto-scroll is checked, and only once the book is ready.
	 * The target start is currentIndex - 7, or - 6 when the current row is on the sell side,
	 * clamped to 0..maxStartIndex. For example, with currentIndex 120 on the sell side and
	 * firstVisibleIndex 100, the start is 114 and the list position is 14.
	 */
	public final void scrollToCurrent(boolean requestRefresh) {
		if(requestRefresh || autoScrollCheck.isChecked()){
			if(!market.ready)
				return;
			Handler handler = messageHandler;
			ArrayList<OrderBookRow> records = visibleRows;
			if(requestRefresh || autoScrollCheck.isChecked()){
				OrderBook market = this.market;
				int price = market.currentIndex;
				int offset = firstVisibleIndex;
				// The current price is outside the loaded rows: reload them.
				if(price < (offset+7) || price >= records.size() + offset - 7){
					handler.sendMessageDelayed(handler.obtainMessage(1,1,0),200L);
					return;
				}
			}
			OrderBook market = this.market;
			OrderBookRow row = market.getRow(market.currentIndex);
			int offset = (row.side == OrderSide.POS_SELL) ? 1 : 0;
			offset = 7 - offset;
			int index = market.currentIndex - offset;
			if(index < 0)
				index = 0;
			else if(index > market.maxStartIndex)
				index = market.maxStartIndex;
			offset = firstVisibleIndex;
			// When forced and the start falls outside the loaded window, the window is emptied and
			// message 1 is sent at once instead of scrolling. The comparison lets index equal
			// offset + size through.
			if(requestRefresh && ((index < offset) || (index > offset + records.size()))){
				records.clear();
				handler.sendEmptyMessage(1);
			}else{
				index -= firstVisibleIndex;
				if(index < 0)
					index = 0;
				scrollToPosition(index);
			}
		}
	}

	/**
	 * A position outside the visible range is jumped to at once, and message 12 is queued after
	 * 100 ms with the position as arg1. A visible position is reached with a smooth scroll. Either
	 * way every row is then rebound.
	 */
	public final void scrollToPosition(int index) {
		int first = layoutManager.findFirstVisibleItemPosition();
		int last = layoutManager.findLastVisibleItemPosition();
		boolean visible = (index >= first) && (index <= last);
		if(!visible){
			layoutManager.scrollToPosition(index);
			Handler handler = messageHandler;
			handler.sendMessageDelayed(handler.obtainMessage(12,index,0),100L);
		}else{
			SnapToStartScroller scroller = new SnapToStartScroller(getContext());
			scroller.setTargetPosition(index);
			layoutManager.startSmoothScroll(scroller);
		}
		hogaAdapter.notifyDataSetChanged();
	}

	/**
	 * Forgets the rows of the previous product: the window of book rows and the last contracts.
	 */
	public final void resetSession() {
		// Pending messages are removed first, so no queued refresh runs against the emptied lists.
		// The adapters are null until onCreateView has run, hence the checks.
		stopUpdates();
		visibleRows.clear();
		firstVisibleIndex = 0;
		contractRows.clear();
		if(hogaAdapter != null)
			hogaAdapter.refresh();
		if(contractAdapter != null)
			contractAdapter.refresh();
	}

	/**
	 * Shows the orderable counts (first selling, second buying); null clears them.
	 */
	public final void updateQuote(CountPair pair) {
		// The views are null until onCreateView has run. A call made earlier does nothing.
		if(maxSellingText == null)
			return;
		maxSellingText.setText(pair == null ? "" : ValueFormatter.formatLong(pair.maxSell));
		maxBuyingText.setText(pair == null ? "" : ValueFormatter.formatLong(pair.maxBuy));
	}

	public final void updateHeader() {
		// The header follows the static selected symbol and keeps its old text when none is set.
		// The option button is shown only for option products; INVISIBLE keeps its space in the
		// layout.
		CodeMarketPair pair = SpeedMainFragment.selectedSymbol;
		if(pair == null)
			return;
		ProductCode code = pair.code;
		String label = pair.displayName() + '\n' + pair.codeAndTicks();
		codeButton.setText(label);
		int visibility = (code.productType == ProductType.PRODUCT_OPTIONS) ? View.VISIBLE : View.INVISIBLE;
		optionButton.setVisibility(visibility);
	}

	@Override
	public final void onResult(BaseDialogFragment dialog, boolean accepted) {
		if(dialog instanceof CodeSelectDialog){
			CodeSelectDialog codeDialog = (CodeSelectDialog) dialog;
			if(accepted){
				CodeMarketPair pair = codeDialog.selectedSelection;
				ProductCode code = pair.code;
				if(code.productType == ProductType.PRODUCT_OPTIONS){
					FragmentManager manager = getParentFragmentManager();
					OptionSelectDialog optionDialog;
					OptionCode selected = fragment.currentTrade;
					int type = 1;
					String expiry = null;
					int tickNumerator = code.tickNumerator;
					int tickDenominator = code.tickDenominator;
					if(selected != null){
						expiry = selected.expiryText;
						type = selected.optionType;
						tickNumerator = selected.tickNumerator;
						tickDenominator = selected.tickDenominator;
					}
					optionDialog = OptionSelectDialog.newInstance(expiry, pair.market, type, tickNumerator, tickDenominator);
					// newInstance can return null; the user then sees an error message and no
					// dialog is opened.
					if(optionDialog == null){
						showMessage(getString(R.string.error_not_correct_request_info));
						return;
					}
					optionDialog.listener = this;
					optionDialog.show(manager,"SelectOptionDialogFragment");
				}else
					fragment.switchSymbol(this,pair,true);
			}
		}else if(dialog instanceof OptionSelectDialog){
			OrderSession session = fragment.currentSession;
			if(session == null)
				return;
			OptionSelectDialog optionDialog = (OptionSelectDialog) dialog;
			if(accepted){
				CodeMarketPair pair = new CodeMarketPair(optionDialog.selectedOption, optionDialog.marketType);
				if(!session.codePair.equals(pair)){
					fragment.currentTrade = optionDialog.selectedOption;
					fragment.switchSymbol(this,pair, true);
				}
			}
		}else if(dialog instanceof SeldaRexDialog){
			SeldaRexDialog speedDialog = (SeldaRexDialog) dialog;
			if(accepted){
				CodeMarketPair pair = SpeedMainFragment.selectedSymbol;
				if(pair == null)
					return;
				// A limit order uses the chosen row's orderPrice, method 2 and label kind 1. A
				// market order first pushes a message, then sends price "0" with method 3 and kind
				// 3. The notice is sent before the order itself.
				OrderBookRow row = market.getRow(speedDialog.selectedIndex);
				String amount = String.valueOf(speedDialog.orderQuantity);
				String price = row.orderPrice;
				String formattedPrice = row.price;
				int method = 2;
				int kind = 1;
				if(speedDialog.marketOrder){
					String message = String.format("%s: %s%s(%s)", "\ubc84\ud2bc", getString(R.string.market_price),
							speedDialog.pendingPosition.label, pair.code.code);
					PushHandler.getInstance().sendMessage(message);
					price = "0";
					formattedPrice = price;
					kind = 3;
					method = 3;
				}
				Object[] values = new Object[3];
				String text = AppEnums.quickOrderLabel(kind);
				values[0] = text;
				text = getString(R.string.new_order);
				values[1] = text;
				text = DataType.marketLabel(method);
				values[2] = text;
				text = String.format("%s: %s[%s]", values);
				PushHandler.getInstance().sendNotice(text,pair.code.name,formattedPrice,speedDialog.pendingPosition,amount);
				PushHandler.getInstance().sendOrder(pair,speedDialog.pendingPosition,method,price,amount);
			}
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		// Only checking the box triggers a forced scroll. Unchecking just makes later
		// scrollToCurrent calls without force do nothing.
		if(buttonView == autoScrollCheck){
			if(checked)
				scrollToCurrent(true);
		}
	}

	@Override
	public final void onClick(View view) {
		// Every click goes through AppContext.handleClick before the dispatch on the view id.
		AppContext.handleClick(view);
		FragmentManager manager;
		int id = view.getId();
		if(id == R.id.iv_show_current_hoga){
			scrollToCurrent(true);
		}else if(id == R.id.btn_select_code){
			OrderSession session = fragment.currentSession;
			if(session == null)
				return;
			manager = getParentFragmentManager();
			CodeMarketPair pair = session.codePair;
			String code = pair.code.code;
			CodeSelectDialog codeDialog = new CodeSelectDialog();
			Bundle arguments = new Bundle();
			// The code dialog gets the current code and the market's numeric code, so it can start
			// from the current selection.
			arguments.putString("CurrentCode", code);
			arguments.putInt("MarketType",pair.market.toCode());
			codeDialog.setArguments(arguments);
			codeDialog.listener = this;
			codeDialog.show(manager,"SelectCodeDialogFragment");
		}else if(id == R.id.btn_select_option){
			OrderSession session = fragment.currentSession;
			if(session == null)
				return;
			manager = getParentFragmentManager();
			CodeMarketPair pair = session.codePair;
			ProductCode product = pair.code;
			// The option button acts only when the current product is an OptionCode. Otherwise the
			// click is ignored.
			if(!(product instanceof OptionCode))
				return;
			OptionCode option = (OptionCode) product;
			String expiry = option.expiryText;
			int type = option.optionType;
			int tickNumerator = option.tickNumerator;
			int tickDenominator = option.tickDenominator;
			OptionSelectDialog optionDialog;
			optionDialog = OptionSelectDialog.newInstance(expiry, pair.market, type, tickNumerator, tickDenominator);
			if(optionDialog == null){
				showMessage(getString(R.string.error_not_correct_request_info));
				return;
			}
			optionDialog.listener = this;
			optionDialog.show(manager,"SelectOptionDialogFragment");
		}
	}

}
