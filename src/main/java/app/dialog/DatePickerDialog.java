/*
 * Dialog that lets the user pick a single date and reports it on the first change. create turns an
 * optional date string into year, month and day arguments, and onCreate copies them into fields.
 * onCreateView seeds the DatePicker with those fields and applies the optional bounds.
 * onDateChanged stores the new date in the public fields, calls notifyListener(true) and
 * dismisses, so there is no separate confirm step.
 */
package app.dialog;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.common.TimeConstants;
import app.ui.BaseDialogFragment;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends BaseDialogFragment implements DatePicker.OnDateChangedListener {

    public int year;
    public int month;
    public int day;

    public TextView dateLabel = null;

    /**
     * Bounds in epoch milliseconds, as DatePicker expects; 0 means no bound. They are read only in
     * onCreateView, so set them before the view is created.
     */
    public long maxDate = 0;
    public long minDate = 0;

    public DatePickerDialog() { }

    /**
     * A null or empty string gives today's date; a non-empty string that fails to parse makes this
     * return null, so callers must check.
     */
    public static DatePickerDialog create(String date) {
        Calendar cal = Calendar.getInstance();
        if (date != null && date.length() > 0) {
            try {
                Date parsed = TimeConstants.isoDateFormat.parse(date);
                if (parsed == null) return null;
                cal.setTime(parsed);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePicker.init and onDateChanged use,
        // so no conversion is needed.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt("Year", year);
        args.putInt("Month", month);
        args.putInt("Day", day);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseBundle args = getArguments();
        if (args != null) {
            year = args.getInt("Year");
            month = args.getInt("Month");
            day = args.getInt("Day");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_date_picker, container);

        DatePicker datePicker = root.findViewById(R.id.date_picker);
        // Passing this as the listener routes every user change to onDateChanged.
        datePicker.init(year, month, day, this);
        if (maxDate > 0) datePicker.setMaxDate(maxDate);
        if (minDate > 0) datePicker.setMinDate(minDate);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.cdr_transparent);
            }
        }
    }

    @Override
    public final void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        notifyListener(true);
        dismiss();
    }
}
