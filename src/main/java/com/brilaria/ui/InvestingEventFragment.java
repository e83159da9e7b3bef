/*
 * Shows an investing event screen with the event dates, a balance, body text and a join or
 * not-join choice, all read from PushHandler environment values when the view is built. The
 * account type and the event-active flag decide which controls are enabled and which choice starts
 * checked. Inside the event date range, some account types are locked out or limited to not
 * joining. Tapping apply sends the selected join type through PushHandler as a packet. While the
 * fragment is started, it listens for InvestingJoinEvent and hands each one to a main-thread
 * handler backed by MessageDispatcher.
 */
package com.brilaria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import enums.AppEnums;

import com.brilaria.daolmini.R;

import app.config.EnvSetting;
import app.format.ValueFormatter;
import app.notice.EventCallback;
import app.notice.PushHandler;
import app.protocol.PacketBuilder;
import app.ui.BaseFragment;
import app.ui.handlers.MessageDispatcher;

import event.InvestingJoinEvent;

import logging.ErrorLogger;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import trade.data.DateFormats;

public class InvestingEventFragment extends BaseFragment implements EventCallback, View.OnClickListener {
    public static final int DEFAULT_VALUE;
    public AppCompatRadioButton joinRadio;
    public TextView balanceView;
    public TextView bodyView;
    /**
     * Bound to the main looper, so the messages sent from onEvent are handled on the UI thread by
     * a MessageDispatcher that holds this fragment.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(4, this));
    /**
     * 1 means join and 0 means not join. It is set from the account type in onCreateView, decides
     * whether joinRadio starts checked, and is recomputed from the radio group on each apply tap.
     */
    public int joinType = 0;
    public TextView applyInfoView;
    public AppCompatRadioButton notJoinRadio;
    public TextView applyView;
    public RadioGroup radioGroup;
    public TextView startDateView;
    public TextView endDateView;

    @Override
    public final void onEvent(Class eventClass, Object payload, Object extra) {
        // Only InvestingJoinEvent is handled; it is passed to the main-thread handler as message 21, so
        // any view work happens on the UI thread.
        if (eventClass != InvestingJoinEvent.class) {
            return;
        }
        this.handler.obtainMessage(21, payload).sendToTarget();
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() != R.id.tv_apply) {
            return;
        }
        // Any checked id other than rb_join gives 0, including -1 when no button is checked.
        this.joinType = this.radioGroup.getCheckedRadioButtonId() == R.id.rb_join ? 1 : 0;
        PushHandler pushHandler = PushHandler.getInstance();
        // Any exception while building or sending the packet is logged against pushHandler and the
        // tap ends with no message to the user.
        try {
            PacketBuilder packet = new PacketBuilder();
            packet.setJoinType(joinType);
            pushHandler.sendPacket(packet);
        } catch (Exception e) {
            ErrorLogger.log(pushHandler, e);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_investing_event, container, false);
        this.bodyView = (TextView) view.findViewById(R.id.tv_investing_body);
        this.radioGroup = (RadioGroup) view.findViewById(R.id.rg_join_type);
        this.notJoinRadio = (AppCompatRadioButton) view.findViewById(R.id.rb_not_join);
        this.joinRadio = (AppCompatRadioButton) view.findViewById(R.id.rb_join);
        this.applyView = (TextView) view.findViewById(R.id.tv_apply);
        this.applyInfoView = (TextView) view.findViewById(R.id.tv_apply_info);
        this.startDateView = (TextView) view.findViewById(R.id.tv_date_start);
        this.endDateView = (TextView) view.findViewById(R.id.tv_date_end);
        this.balanceView = (TextView) view.findViewById(R.id.tv_investing_balance);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        this.bodyView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.bodyView.setScrollbarFadingEnabled(false);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setHomeMenuShown(true);
        }
        // An empty value means the date is not set, so the view keeps its layout text. A non-empty
        // value that does not match DATE_FORMAT_COMPACT makes LocalDate.parse throw a
        // DateTimeParseException out of onCreateView.
        String beginDate = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_BEGIN);
        if (beginDate.length() > 0) {
            LocalDate begin = LocalDate.parse(beginDate, DateFormats.DATE_FORMAT_COMPACT);
            this.startDateView.setText(DateFormats.DATE_FORMAT_DASHED.format(begin));
        }
        String endDate = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_END);
        if (endDate.length() > 0) {
            LocalDate end = LocalDate.parse(endDate, DateFormats.DATE_FORMAT_COMPACT);
            this.endDateView.setText(DateFormats.DATE_FORMAT_DASHED.format(end));
        }
        // Wire account type 2 starts as join and type 5 as not join. Any other type disables both
        // radios and the apply view, and joinType stays at its field default of 0.
        if (PushHandler.getInstance().accountType == AppEnums.accountTypeToWire(2)) {
            this.joinType = 1;
        } else if (PushHandler.getInstance().accountType == AppEnums.accountTypeToWire(5)) {
            this.joinType = 0;
        } else {
            this.notJoinRadio.setEnabled(false);
            this.joinRadio.setEnabled(false);
            this.applyView.setEnabled(false);
        }
        // When the active flag does not parse as true, everything is disabled and the info text
        // explains that it is not the apply period. Otherwise the date window is checked below.
        if (!ValueFormatter.parseFlag(PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_ACTIVE))) {
            this.notJoinRadio.setEnabled(false);
            this.joinRadio.setEnabled(false);
            this.applyView.setEnabled(false);
            this.applyInfoView.setText(R.string.investing_not_apply_period);
        } else {
            // Before 07:00 the previous day is used; dates are compared as yyyyMMdd numbers.
            LocalDateTime today = LocalDateTime.now();
            int hour = today.getHour();
            if (hour >= 0 && hour < 7) {
                today = today.plusDays(-1L);
            }
            LocalDate date = today.toLocalDate();
            // Month 3 and day 5 add 305 to year*10000, so this number orders the same way as the
            // compact begin and end strings parsed below.
            int todayValue = date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
            String beginStr = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_BEGIN);
            String endStr = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_END);
            // If a bound fails to parse, it stays 0. A missing begin is then below any today
            // value, while a missing end makes the range check below always false.
            int intBegin = 0;
            try {
                intBegin = Integer.parseInt(beginStr);
            } catch (Exception e) {
            }
            int intEnd = 0;
            try {
                intEnd = Integer.parseInt(endStr);
            } catch (Exception e2) {
            }
            // Both bounds are inclusive, so the first and last event days count as inside the
            // event.
            if (intBegin <= todayValue && todayValue <= intEnd) {
                // During the event, type 5 accounts lose every control. Type 2 accounts are forced
                // to not join, and only the join radio is disabled, so they can still apply as not
                // joining.
                if (PushHandler.getInstance().accountType == AppEnums.accountTypeToWire(5)) {
                    this.notJoinRadio.setEnabled(false);
                    this.joinRadio.setEnabled(false);
                    this.applyView.setEnabled(false);
                    this.applyInfoView.setText(R.string.investing_cannot_apply_during_event_period);
                } else if (PushHandler.getInstance().accountType == AppEnums.accountTypeToWire(2)) {
                    this.joinType = 0;
                    this.joinRadio.setEnabled(false);
                }
            }
        }
        // Only 1 checks a radio here. For 0, the group keeps whatever check state the layout gives
        // it.
        if (this.joinType == 1) {
            this.joinRadio.setChecked(true);
        }
        String formatParsed = ValueFormatter.formatParsed(PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_BALANCE));
        this.balanceView.setText(formatParsed);
        String info = PushHandler.getInstance().getEnv(EnvSetting.ENV_INVESTING_EVENT_INFO);
        this.bodyView.setText(info);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so events that arrive while the fragment is
        // stopped never reach onEvent.
        PushHandler.getInstance().addListener(InvestingJoinEvent.class, this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        PushHandler.getInstance().removeListener(this);
    }

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set on each resume rather than once in onCreateView.
        setToolbarTitle(getString(R.string.investing_event));
    }
}
