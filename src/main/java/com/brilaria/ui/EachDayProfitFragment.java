/*
 * Lets the user choose a start and end date, requests daily profit records for that period through
 * PushHandler, and lists them in a RecyclerView. The chosen dates live in the static startDate and
 * endDate, so a new instance of the fragment in the same process reuses them; when they are empty
 * they default to the last 7 days. Tapping a date label opens a DatePickerDialog, and onResult
 * writes the picked date to that label and its static field. Send converts both dates to Excel
 * serial values, puts them in order, limits the span and sends the request. While resumed,
 * EachDayProfitEvent data is posted to the main-thread handler as message 21.
 */
package com.brilaria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;

import app.notice.EventCallback;
import app.notice.PushHandler;

import history.EachDayProfit;

import event.EachDayProfitEvent;

import app.ui.listener.RecordListAdapter;

import java.math.BigDecimal;
import java.util.Calendar;

import app.dialog.DatePickerDialog;

import app.common.TimeConstants;

import app.widget.DividerDecoration;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import app.ui.FragmentDismissListener;
import app.ui.BaseDialogFragment;
import app.ui.BaseFragment;
import app.ui.AppContext;

import app.format.ExcelDates;

import app.ui.handlers.MessageDispatcher;

import logging.ErrorLogger;

import config.AppConfig;

/***********************************************************************************************
 * Profit EachDay
 ***********************************************************************************************/
public class EachDayProfitFragment extends BaseFragment implements EventCallback, View.OnClickListener, FragmentDismissListener {
	/**
	 * These views are assigned in onCreateView and are null before it runs.
	 */
	public TextView startDateView, endDateView, profitView, realProfitView, feeView;
	public RecyclerView recyclerView;
	
	public RecordListAdapter adapter;
	
	public EachDayProfit profitData = new EachDayProfit();

	/** change profit data. */
	@Override
	public void onEvent(final Class type, final Object param1, final Object param2) {
		if ( type == EachDayProfitEvent.class ) {
			// Message what = 21 carries param1 to the handler's dispatcher on the main thread.
			Message msg = handler.obtainMessage(21, param1);
			msg.sendToTarget();
		}
    }

	/** Sets the picked date on the picker's label. */
	@Override
	public void onResult(final BaseDialogFragment fragment, final boolean result) {
		// A cancelled picker leaves both the labels and the stored dates unchanged.
		if ( !result ) return;
		if ( fragment instanceof DatePickerDialog) {
			DatePickerDialog picker = (DatePickerDialog)fragment;
			Calendar calendar = Calendar.getInstance();
			// Calendar months are zero-based, so picker.month must follow the same rule.
			calendar.set(picker.year, picker.month, picker.day);
			String date = TimeConstants.isoDateFormat.format(calendar.getTime());
			picker.dateLabel.setText(date);
			// The label reference tells which static date field the picked value belongs to.
			if ( picker.dateLabel == startDateView ) { startDate = date; } else { endDate = date; }
		}
	}

	/** click-listener */
	@Override
	public void onClick(View v) {
		AppContext.handleClick(v);
		int id = v.getId();
		if ( id == R.id.tv_date_start || id == R.id.tv_date_end) {
			DatePickerDialog picker;
			if ( id == R.id.tv_date_start ){
				// The picker opens at the date currently shown on the tapped label; create may
				// return null, which ends the click.
				picker = DatePickerDialog.create(startDateView.getText().toString());
			}else{
				picker= DatePickerDialog.create(endDateView.getText().toString());
			}

			if (picker == null) return;
			if ( AppConfig.limitDateRange ) {
				// 1000L makes the product a long: 40 days is 3,456,000,000 ms, which would
				// overflow an int.
				picker.minDate = System.currentTimeMillis() - 1000L*60*60*24*40;
			}
			// Ten seconds past now keeps today selectable as the latest date.
			picker.maxDate = System.currentTimeMillis() + 10000;
			if ( id == R.id.tv_date_start ) {
				picker.dateLabel = startDateView;
			} else {
				picker.dateLabel = endDateView;
			}
			picker.listener = this;
			picker.showNow(getParentFragmentManager(), "DatePickerFragment");
		} else if ( id == R.id.btn_send_request ) {
			try {
				String startDateTxt = startDateView.getText().toString();
				// Text that does not match the formatter throws, which the catch below logs;
				// nothing is sent.
				LocalDate startLdate = LocalDate.parse(startDateTxt, TimeConstants.dateFormatter);
				if ( startLdate == null ) return;
				String endDateTxt = endDateView.getText().toString();
				LocalDate endLdate = LocalDate.parse(endDateTxt, TimeConstants.dateFormatter);
				if ( endLdate == null ) return;
				// Both dates get the same time of day, so their Excel difference is a whole number
				// of days. For example, a start 7 days before the end gives a span of 7.
				LocalTime timeOfDay = LocalTime.now();
				LocalDateTime dateTimeStart = LocalDateTime.of(startLdate, timeOfDay);
				LocalDateTime dateTimeEnd = LocalDateTime.of(endLdate, timeOfDay);
				BigDecimal dateStart = ExcelDates.toExcelDate(dateTimeStart);
				BigDecimal dateEnd = ExcelDates.toExcelDate(dateTimeEnd);
				long span = dateEnd.subtract(dateStart).longValue();
				// If the end date is before the start, the two values swap: a span of -3 becomes
				// an ordered pair 3 days apart.
				if ( span < 0 ) {
					BigDecimal decimal = dateEnd;
					dateEnd = dateStart;
					dateStart = decimal;
				}
				span = Math.abs(span);
				// Rejects spans longer than TimeConstants.maxInquiryDays days, e.g. with 30 a
				// 31-day span is refused.
				if ( span > TimeConstants.maxInquiryDays ) {
					showMessage(String.format(getString(R.string.please_inquiry_period_days), TimeConstants.maxInquiryDays));
					return;
				}
				
				// The request always gets the earlier date first.
				PushHandler.getInstance().sendRequestDecimalClaims(dateStart, dateEnd);
			} catch (Exception e) {
				ErrorLogger.log(this, e);
			}
		}
	}

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_eachday_profit, container, false);
		
		// All three controls share this listener, and onClick tells them apart by view id.
		for (int id: new int[]{R.id.tv_date_start, R.id.tv_date_end, R.id.btn_send_request}) {
			view.findViewById(id).setOnClickListener(this);
		}
		startDateView = view.findViewById(R.id.tv_date_start);
		endDateView = view.findViewById(R.id.tv_date_end);
		profitView = view.findViewById(R.id.tv_info_column_profit);
		realProfitView = view.findViewById(R.id.tv_info_column_real_profit);
		feeView = view.findViewById(R.id.tv_info_column_fee);

		// default period: the last 7 days
		if ( startDate == null || startDate.length() == 0 ) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -7);
			startDate = TimeConstants.isoDateFormat.format(calendar.getTime());
		}
		// Dates chosen earlier in the process are kept, because startDate and endDate are static.
		startDateView.setText(startDate);
		// An empty end date defaults to today.
		if ( endDate == null || endDate.length() == 0 ) {
			Calendar calendar = Calendar.getInstance();
			endDate = TimeConstants.isoDateFormat.format(calendar.getTime());
		}
		endDateView.setText(endDate);
		
		// Recycler View.
		recyclerView = view.findViewById(R.id.rv_list);

		// Create an adapter to supply the items to the 'RecyclerView'.
		adapter = new RecordListAdapter(this, 0);

		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		// Adds a divider drawn with the light gray 2dp shape between list rows.
		DividerDecoration decoration = new DividerDecoration(requireContext(), 2);
		decoration.setDrawable(getDrawableRes(R.drawable.shape_gray_light_2dp));
		recyclerView.addItemDecoration(decoration);
		recyclerView.setAdapter(adapter);

		MainActivity mainActivity = (MainActivity)getActivity();
		// Shows the hosting activity's home menu item while this screen is shown.
		if ( mainActivity != null ) mainActivity.setHomeMenuShown(true);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// This matches the addListener in onResume, so profit events are handled only while the
		// screen is resumed.
		PushHandler.getInstance().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		PushHandler.getInstance().addListener(EachDayProfitEvent.class, this);
	}

	@Override
	public void onStart() {
		super.onStart();

		setToolbarTitle(getString(R.string.eachday_profit));
	}

	/**
	 * Static, so the value is shared by every instance and kept for the life of the process; an
	 * empty or null value makes onCreateView fill in a default.
	 */
	public static String startDate = "";
	public static String endDate = "";
	/**
	 * Created when the fragment is constructed, so it exists before onResume registers for events.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(3, this));
}
