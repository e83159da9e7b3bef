/*
 * Lets the user pick a start date, an end date and a transfer type, then requests the banking
 * history for that span through PushHandler. Each date label opens DatePickerDialog with that
 * label stored in dateLabel. onResult writes the picked date back to whichever label the dialog
 * carried and to the matching static field. The send button parses both labels, orders the
 * converted dates, checks the span against TimeConstants.maxInquiryDays and sends a PacketBuilder
 * request. Replies come back as BankingHistoryEvent and are handed to messageHandler on the main
 * thread.
 */
package com.brilaria.ui.banking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.RecordListAdapter;

import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.BaseFragment;
import app.ui.FragmentDismissListener;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import app.common.TimeConstants;

import app.dialog.DatePickerDialog;

import event.BankingHistoryEvent;

import app.format.ExcelDates;

import app.ui.handlers.MessageDispatcher;

import logging.ErrorLogger;

import history.BankingHistory;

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
 * Requests banking history between two dates, filtered by transfer type. Results arrive as
 * BankingHistoryEvent while the fragment is registered between onResume and onPause.
 */
public class BankingHistoryFragment extends BaseFragment
		implements EventCallback, View.OnClickListener, FragmentDismissListener {

	/**
	 * Static, so both dates outlive the fragment instance. Empty or null values are filled in by
	 * onCreateView.
	 */
	public static String startDate = "";
	/**
	 * Defaults to today while startDate defaults to seven days earlier, so the first view shows a
	 * one-week span.
	 */
	public static String endDate = "";

	public RecordListAdapter historyAdapter;
	public BankingHistory historyModel = new BankingHistory();

	public TextView startDateText, endDateText;
	public RadioGroup transferTypeGroup;

	public RecyclerView recyclerView;

	/**
	 * Bound to the main looper, so events forwarded by onEvent are handled on the UI thread by a
	 * MessageDispatcher built with this fragment.
	 */
	public final Handler messageHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(8,  this));

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_banking_history, container, false);
		
		// Both date labels and the send button use this fragment as their click listener.
		final int[] idResArr = {R.id.tv_date_start, R.id.tv_date_end, R.id.btn_send_request};
		for(int i=0, s=idResArr.length ; i<s ; i++) {
			final int id = idResArr[i];
			rootView.findViewById(id).setOnClickListener(this);
		}
		
		startDateText = (TextView) rootView.findViewById(R.id.tv_date_start);
		endDateText = (TextView) rootView.findViewById(R.id.tv_date_end);
		
		transferTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_banking_type);
		
		if(startDate == null || startDate.length() == 0) {
			final Calendar calendar = Calendar.getInstance();
			// Subtracting seven days from the current time gives the default start.
			calendar.add(Calendar.DAY_OF_MONTH, -7);
			startDate = TimeConstants.isoDateFormat.format(calendar.getTime());
		}
		
		startDateText.setText(startDate);
		
		
		if(endDate == null || endDate.length() == 0) {
			final Calendar calendar = Calendar.getInstance();
			endDate = TimeConstants.isoDateFormat.format(calendar.getTime());
		}
		
		endDateText.setText(endDate);
		
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		final DividerDecoration decoration = new DividerDecoration(requireContext(), 2);
		decoration.setDrawable(getDrawableRes(R.drawable.shape_gray_light_2dp));
		recyclerView.addItemDecoration(decoration);

		historyAdapter = new RecordListAdapter(this, 0);
		recyclerView.setAdapter(historyAdapter);
		
		final MainActivity activity = (MainActivity) getActivity();
		
		if(activity != null) {
			activity.setHomeMenuShown(true);
		}
		
		return rootView;
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Must stay paired with the addListener in onResume.
		PushHandler.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		final PushHandler pushHandler = PushHandler.getInstance();
		pushHandler.addListener(BankingHistoryEvent.class, this);
	}

	@Override
	public final void onStart() {
		super.onStart();
		setToolbarTitle( getString(R.string.banking_history) );
	}

	@Override
	public final void onEvent(Class type, Object event, Object param) {
		
		if(type == BankingHistoryEvent.class) {
			messageHandler.obtainMessage(21, event).sendToTarget();
		}
	}

	@Override
	public final void onResult(BaseDialogFragment fragment, boolean result) {
		if(!result)
			return;

		if(fragment instanceof DatePickerDialog) {
			final DatePickerDialog datePickerDialog = (DatePickerDialog) fragment;
			final Calendar calendar = Calendar.getInstance();
			// Calendar counts months from 0, so the dialog's month field is used directly as that
			// index.
			calendar.set(datePickerDialog.year, datePickerDialog.month, datePickerDialog.day);
			
			final String dateString = TimeConstants.isoDateFormat.format(calendar.getTime());
			
			// onClick set dateLabel to whichever label opened the picker, so this one handler
			// serves both dates.
			datePickerDialog.dateLabel.setText(dateString);
			// Identity comparison: any label other than startDateText updates endDate.
			if(datePickerDialog.dateLabel == startDateText) { startDate = dateString; } else { endDate = dateString; }
		}
	}

	@Override
	public final void onClick(View view) {
		
		AppContext.handleClick(view);
		
		final int id = view.getId();
		
		// The two branches differ only in which label they read and store; a null dialog from
		// create ends the click.
		if(id == R.id.tv_date_start || id == R.id.tv_date_end) {
			final FragmentManager fragmentManager = getParentFragmentManager();
			
			final DatePickerDialog datePickerDialog;
			final TextView dateTextView;
			if(id == R.id.tv_date_start) {
				datePickerDialog = DatePickerDialog.create(startDateText.getText().toString());
				if(datePickerDialog == null) {
					return;
				}
				
				// Allows up to ten seconds past now, which keeps today selectable but not later
				// days.
				datePickerDialog.maxDate = System.currentTimeMillis() + 10000L;
				dateTextView = startDateText;
			}
			else {
				datePickerDialog = DatePickerDialog.create(endDateText.getText().toString());
				if(datePickerDialog == null) {
					return;
				}
				
				datePickerDialog.maxDate = System.currentTimeMillis() + 10000L;
				dateTextView = endDateText;
			}
			
			// The label travels with the dialog so that onResult knows which date to update.
			datePickerDialog.dateLabel = dateTextView;
			datePickerDialog.listener = this;
			
			datePickerDialog.showNow(fragmentManager, "DatePickerFragment");
			// Returning here keeps a date tap from reaching the send branch below.
			return;
		}
		
		if(id == R.id.btn_send_request) {
			try {
				LocalDate startLocalDate;
				LocalDate endLocalDate;
				{
					// Each label is parsed on its own; unparsable text throws and is logged by the
					// outer catch, and nothing is sent.
					final String dateString = 	startDateText.getText().toString();
					startLocalDate = LocalDate.parse(dateString, TimeConstants.dateFormatter);
					if(startLocalDate == null) {
						return;
					}
				}
				
				{
					final String dateString = 	endDateText.getText().toString();
					endLocalDate = LocalDate.parse(dateString, TimeConstants.dateFormatter);
					if(endLocalDate == null) {
						return;
					}
				}
				
				// Both ends share one time of day, so the difference of their converted values
				// depends only on the dates.
				final LocalTime timeOfDay = LocalTime.now();
				
				BigDecimal excelStartDate = ExcelDates.toExcelDate(LocalDateTime.of(startLocalDate, timeOfDay));
				BigDecimal excelEndDate = ExcelDates.toExcelDate(LocalDateTime.of(endLocalDate, timeOfDay));

				// swap the dates when the end lies before the start
				{
					// longValue truncates toward zero, and interval is taken before the swap, so a
					// reversed range gives a negative value and the limit check uses its absolute
					// value. For example, an end three days before the start gives -3, the two
					// values swap, and 3 is compared with the limit.
					long interval = excelEndDate.subtract(excelStartDate).longValue();
					if(interval < 0L) {
						final BigDecimal tempDate = excelEndDate;
						
						excelEndDate = excelStartDate;
						excelStartDate = tempDate;
					}
				
					// The span is limited to TimeConstants.maxInquiryDays days. Going over it shows
					// a message with that limit and sends nothing.
					if(Math.abs(interval) > TimeConstants.maxInquiryDays) {
						showMessage(String.format(getString(R.string.please_inquiry_period_days), TimeConstants.maxInquiryDays));
						return;
					}
				}
				
				final int bankingType;
				{
					// Deposit maps to 1 and withdraw to 2; any other button, or no selection,
					// which returns -1, maps to 3.
					int checkedRadioButtonId = transferTypeGroup.getCheckedRadioButtonId();
					if(checkedRadioButtonId == R.id.rb_deposit) {
						bankingType = 1;
					}
					else if(checkedRadioButtonId == R.id.rb_withdraw) {
						bankingType = 2;
					}
					else {
						bankingType = 3;
					}
				}
				
				final PushHandler pushHandler = PushHandler.getInstance();
				// Build or send failures are logged against pushHandler; failures before this
				// point go to the outer catch.
				try {
					final PacketBuilder packetBuilder = new PacketBuilder();
					packetBuilder.setBankingHistoryRequest(excelStartDate, excelEndDate, bankingType);
					pushHandler.sendPacket(packetBuilder);
				}
				catch(Exception e) {
					ErrorLogger.log(pushHandler, e);
				}
			}
			catch(Exception ex) {
				ErrorLogger.log(this, ex);
			}
		}
	}
}
