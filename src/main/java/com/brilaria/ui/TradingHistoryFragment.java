/*
 * Lets the user pick one date and request the trading history for that date through PushHandler,
 * with an option to limit it to contract orders. Tapping the date label opens DatePickerDialog,
 * and onResult writes the chosen date to the label and to the static selectedDate. The send button
 * parses the label, combines it with the current time of day, converts it with ExcelDates and
 * sends a PacketBuilder request. Replies arrive as OrderHistoryEvent and are forwarded to
 * messageHandler, but only while the fragment is registered between onResume and onPause.
 */
package com.brilaria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.RecordListAdapter;

import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.BaseFragment;
import app.ui.FragmentDismissListener;

import com.brilaria.daolmini.R;

import app.common.TimeConstants;

import config.AppConfig;

import app.dialog.DatePickerDialog;

import event.OrderHistoryEvent;

import app.format.ExcelDates;

import app.ui.handlers.MessageDispatcher;

import logging.ErrorLogger;

import history.OrderHistory;

import app.notice.EventCallback;
import app.notice.PushHandler;

import app.protocol.PacketBuilder;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import app.widget.DividerDecoration;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Shows the trading history for one date. Events arrive through PushHandler only between
 * onResume and onPause, when the fragment is registered as a listener.
 */
public class TradingHistoryFragment extends BaseFragment
		implements EventCallback, View.OnClickListener, FragmentDismissListener {
	
	/**
	 * Static, so the chosen date outlives this fragment instance. An empty or null value means
	 * onCreateView fills in today's date.
	 */
	public static String selectedDate = "";

	/**
	 * Created in onCreateView with this fragment as its owner and set on recyclerView there, so it
	 * stays null until the view exists.
	 */
	public RecordListAdapter historyAdapter;

	public OrderHistory historyModel = new OrderHistory();

	public TextView dateText, totalProfitText, totalFeeText, totalRealProfitText;
	public TextView originalOrderNumberText;

	public AppCompatCheckBox orderCheckBox;

	public RecyclerView recyclerView;

	/**
	 * Bound to the main looper, so messages posted from onEvent are handled on the UI thread by a
	 * MessageDispatcher built with this fragment.
	 */
	public final Handler messageHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(7, this));

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_trading_history, container, false);
		
		// Each of these views gets this fragment as click listener, the checkbox included,
		// although onClick only acts on the date label and the send button.
		final int[] idResArr = {R.id.tv_date, R.id.btn_send_request, R.id.cb_contract_order};
		for(int i=0, s=idResArr.length ; i<s ; i++) {
			final int id = idResArr[i];
			rootView.findViewById(id).setOnClickListener(this);
		}
		
		dateText = (TextView) rootView.findViewById(R.id.tv_date);
		orderCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.cb_contract_order);
		
		totalProfitText = (TextView) rootView.findViewById(R.id.tv_info_column_total_profit);
		totalFeeText = (TextView) rootView.findViewById(R.id.tv_info_column_total_fee);
		totalRealProfitText = (TextView) rootView.findViewById(R.id.tv_info_column_total_real_profit);
		
		originalOrderNumberText = (TextView) rootView.findViewById(R.id.tv_header_column_original_order_number);
		// With leverage enabled, the original order number header column is relabelled to show
		// leverage instead.
		if (AppConfig.isLeverageEnabled() ) {
			originalOrderNumberText.setText(getString(R.string.leverage));
		}
		
		// Only a first view creation, or one after selectedDate has been cleared, formats today's
		// date; later views reuse the stored date.
		if(selectedDate == null || selectedDate.length() == 0) {
			final Calendar calendar = Calendar.getInstance();
			selectedDate = TimeConstants.isoDateFormat.format(calendar.getTime());
			
		}
		
		dateText.setText(selectedDate);
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		final DividerDecoration decoration = new DividerDecoration(requireContext(), 2);
		decoration.setDrawable(getDrawableRes(R.drawable.shape_gray_68_2dp));
		recyclerView.addItemDecoration(decoration);

		historyAdapter = new RecordListAdapter(this, 0);
		recyclerView.setAdapter(historyAdapter);
		
		// The cast expects the host to be MainActivity; a null activity only skips the menu
		// change.
		final MainActivity activity = (MainActivity) getActivity();
		
		if(activity != null) {
			activity.setHomeMenuShown(true);
		}
		
		return rootView;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Pairs with the addListener in onResume. Removing here stops events from reaching a fragment
		// that is no longer active.
		PushHandler.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		final PushHandler pushHandler = PushHandler.getInstance();
		// Listens only for OrderHistoryEvent, and onEvent filters on that same class.
		pushHandler.addListener(OrderHistoryEvent.class, this);
	}

	@Override
	public final void onStart() {
		super.onStart();
		setToolbarTitle( getString(R.string.trading_history) );
	}

	@Override
	public final void onEvent(Class type, Object event, Object param) {
		
		// Other event types are ignored; the event object travels as the message obj with what 21
		// and is handled by the dispatcher.
		if(type == OrderHistoryEvent.class) {
			messageHandler.obtainMessage(21, event).sendToTarget();
		}
	}

	@Override
	public final void onResult(BaseDialogFragment fragment, boolean result) {
		// A negative result leaves the date unchanged.
		if(!result)
			return;

		if(fragment instanceof DatePickerDialog) {
			final DatePickerDialog datePickerDialog = (DatePickerDialog) fragment;
			final Calendar calendar = Calendar.getInstance();
			// Calendar counts months from 0, so the dialog's month field is used directly as that
			// index; the time fields keep the current time, which the date format does not print.
			calendar.set(datePickerDialog.year, datePickerDialog.month, datePickerDialog.day);
			
			final String dateString = TimeConstants.isoDateFormat.format(calendar.getTime());
			
			// The label shows it and the send button later reads the date from it; the static
			// field keeps it for the next view.
			selectedDate = dateString;
			dateText.setText(dateString);
		}
	}

	@Override
	public final void onClick(View view) {
		
		AppContext.handleClick(view);
		
		final int id = view.getId();
		
		if(id == R.id.tv_date) {
			final FragmentManager fragmentManager = getParentFragmentManager();
			// The picker opens on the date the label currently shows; a null from create ends the
			// click without a dialog.
			final DatePickerDialog datePickerDialog = DatePickerDialog.create(dateText.getText().toString());
			if(datePickerDialog == null) {
				return;
			}
			
			// Caps selectable dates at ten seconds past the current moment, which keeps today
			// selectable but not later days.
			datePickerDialog.maxDate = System.currentTimeMillis() + 10000L;
			datePickerDialog.listener = this;
			datePickerDialog.showNow(fragmentManager, "DatePickerFragment");
		}
		else if(id == R.id.btn_send_request) {
			try {
				// The label, not selectedDate, supplies the request date; text the formatter
				// cannot parse throws and is logged by the outer catch, and nothing is sent.
				final String dateString = 	dateText.getText().toString();
				final LocalDate localDate = LocalDate.parse(dateString, TimeConstants.dateFormatter);
				if(localDate == null) {
					return;
				}
				
				// The request time combines the chosen date with the current time of day.
				final LocalTime timeOfDay = LocalTime.now();
				
				final BigDecimal excelDate = ExcelDates.toExcelDate(LocalDateTime.of(localDate, timeOfDay));
				
				final PushHandler pushHandler = PushHandler.getInstance();
				// When checked, the request asks for contract orders only; the flag goes into the
				// packet unchanged.
				final boolean contractOnly = orderCheckBox.isChecked();
				// Build or send failures are logged against pushHandler, apart from parse
				// failures, which the outer catch logs against this fragment.
				try {
					final PacketBuilder packetBuilder = new PacketBuilder();
					packetBuilder.setTradingHistoryRequest(excelDate, contractOnly);
					pushHandler.sendPacket(packetBuilder);
				}
				catch(Exception ex) {
					ErrorLogger.log(pushHandler, ex);
				}
			}
			catch(Exception e) {
				ErrorLogger.log(this, e);
			}
		}
	}
}
