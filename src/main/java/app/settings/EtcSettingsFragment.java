/*
 * Settings screen with three optional sections (overnight, mileage and leverage), each shown only
 * when its AppConfig switch allows it, plus two order-alert switches stored in FeatureFlags.
 * Values come from the PushHandler singleton's fields and env settings and are refreshed in
 * onResume, and user actions are sent as packets built with PacketBuilder. While resumed, the
 * fragment listens for account and message events and forwards them to a main-looper Handler,
 * where MessageDispatcher handles them. Leverage and mileage requests show a progress indicator
 * after the packet is sent.
 */
package app.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import app.banking.ui.AmountWatcher;
import enums.AppEnums;

import app.common.TimeConstants;
import app.config.EnvSetting;
import event.AccountEvent;
import event.MessageEvent;
import app.format.ValueFormatter;
import message.NoticeMessage;
import app.notice.EventCallback;
import app.notice.PushHandler;
import config.AppConfig;
import config.FeatureFlags;
import app.protocol.PacketBuilder;
import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.BaseFragment;
import app.ui.FragmentDismissListener;
import app.ui.handlers.MessageDispatcher;
import logging.ErrorLogger;

import com.brilaria.daolmini.R;

import java.util.ArrayList;

public final class EtcSettingsFragment extends BaseFragment implements EventCallback, View.OnClickListener, FragmentDismissListener,
    CompoundButton.OnCheckedChangeListener
{
    public static final int defaultFlag;
    /**
     * Built on the main looper, so messages posted from onEvent are handled on the UI thread
     * whichever thread delivers the event.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(11, this));

    static
    {
        defaultFlag = 0;
    }

    public EditText accumulatedMileageField;
    public EditText requestMileageField;
    public TextView currentLeverageText;
    public TextView proofKospiFuturesText;
    public TextView proofForeignFuturesText;
    public TextView availableMileageInfo;

    public AppCompatSpinner leverageSpinner;
    public Button leverageButton;
    public SwitchCompat overnightSwitch;
    public SwitchCompat orderAlertPopupSwitch;
    public SwitchCompat orderAlertSoundSwitch;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting_etc, container, false);
        // The leverage button is registered here and is also kept in leverageButton, so
        // updateLeverageUi can enable or disable it.
        for (int i : new int[] {R.id.btn_request_change_mileage, R.id.btn_all_mileage, R.id.btn_request_change_leverage})
            view.findViewById(i).setOnClickListener(this);

        overnightSwitch = (SwitchCompat)view.findViewById(R.id.sw_overnight);
        orderAlertPopupSwitch = (SwitchCompat)view.findViewById(R.id.sw_order_alert_popup);
        orderAlertSoundSwitch = (SwitchCompat)view.findViewById(R.id.sw_order_alert_sound);

        accumulatedMileageField = (EditText)view.findViewById(R.id.et_accumulated_mileage);
        requestMileageField = (EditText)view.findViewById(R.id.et_request_mileage_amount);
        proofKospiFuturesText = (TextView)view.findViewById(R.id.tv_proof_kospi_futures);
        proofForeignFuturesText = (TextView)view.findViewById(R.id.tv_proof_foreign_futures);
        availableMileageInfo = (TextView)view.findViewById(R.id.tv_available_mileage_info);

        currentLeverageText = (TextView)view.findViewById(R.id.tv_current_leverage);
        leverageSpinner = (AppCompatSpinner)view.findViewById(R.id.spinner_leverage);
        leverageButton = (Button)view.findViewById(R.id.btn_request_change_leverage);

        accumulatedMileageField.addTextChangedListener(new AmountWatcher(3, accumulatedMileageField));
        requestMileageField.addTextChangedListener(new AmountWatcher(3, requestMileageField));

        // The overnight row needs both the feature flag and the permission flag, and
        // updateOvernightUi fills it right away when it is shown.
        if (AppConfig.overnightFeature && AppConfig.overnightAllowed) {
            view.findViewById(R.id.ll_overnight).setVisibility(View.VISIBLE);
            updateOvernightUi();

        } else {
            view.findViewById(R.id.ll_overnight).setVisibility(View.GONE);
        }

        if (AppConfig.mileageEnabled) {
            view.findViewById(R.id.ll_mileage).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.ll_mileage).setVisibility(View.GONE);
        }

        if (AppConfig.isLeverageEnabled()) {
            view.findViewById(R.id.ll_leverage).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.ll_leverage).setVisibility(View.GONE);
        }

        // The popup flag is stored as "popups off", so a stored true leaves the popup switch
        // unchecked; the sound flag is stored as is.
        boolean popupsOff = FeatureFlags.getBoolean("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS");
        orderAlertPopupSwitch.setChecked(!popupsOff);
        orderAlertSoundSwitch.setChecked(FeatureFlags.getBoolean("P7D5LTM8LRL5MSLTN6M5M6L6LTM6N6LRMSLTM6M7N6MWM5MVM8L6"));

        // Listeners are attached only after the initial setChecked calls, so restoring the saved
        // state neither sends a packet nor rewrites the flags.
        overnightSwitch.setOnCheckedChangeListener(this);
        orderAlertPopupSwitch.setOnCheckedChangeListener(this);
        orderAlertSoundSwitch.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        PushHandler.getInstance().removeListener(this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // The overnight row is refreshed whenever onCreateView shows it.
        if (AppConfig.overnightFeature && AppConfig.overnightAllowed) {
            updateOvernightUi();
        }
        if (AppConfig.mileageEnabled) {
            updateMileageUi();
        }
        if (AppConfig.isLeverageEnabled()) {
            updateLeverageUi();
        }

        // Listeners are added here and removed in onPause, so events arrive only between those two
        // calls.
        PushHandler.getInstance().addListener(AccountEvent.class, this);
        PushHandler.getInstance().addListener(MessageEvent.class, this);
    }

    /**
     * Starts by disabling the spinner and button and clearing the adapter, so every early return
     * leaves the leverage choice unusable. When leverageStatus is nonzero, it shows the current
     * multiplier and offers every allowed value from the env's semicolon-separated list except the
     * current one. For example, multiplier 10 with "5;10;20" gives the items "1 : 5" and "1 : 20".
     * Each list entry must parse as an int.
     */
    public final void updateLeverageUi()
    {
        // Returns when the fragment is detached, since requireContext below would throw without a
        // context.
        if (getContext() == null) {
            return;
        }
        leverageSpinner.setEnabled(false);
        leverageButton.setEnabled(false);
        leverageSpinner.setAdapter(null);
        if (PushHandler.getInstance().leverageStatus == 0) {
            return;
        }
        int leverage = PushHandler.getInstance().contractMultiplier;
        String currentLeverage = AppEnums.concat("1 : ", leverage);
        currentLeverageText.setText(currentLeverage);
        String leverageList = PushHandler.getInstance().getEnv(EnvSetting.ENV_ENABLE_LEVERAGE);
        if (leverageList == null || leverageList.length() == 0) {
            return;
        }

        String[] leverageArray = leverageList.split(";");
        ArrayList items = new ArrayList();
        for (String lev : leverageArray)
        {
            int value = Integer.parseInt(lev);
            if (value != leverage)
                items.add("1 : " + value);

        }

        // If the current multiplier is the only allowed value, nothing can be chosen and both
        // controls stay disabled.
        if (items.size() == 0) {
            return;
        }
        leverageSpinner.setEnabled(true);
        leverageButton.setEnabled(true);
        ArrayAdapter adapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, items);
        leverageSpinner.setAdapter(adapter);
    }

    /**
     * Shows the stored mileage and the minimum exchange amount from the env; a missing minimum is
     * shown as an empty string in the info text.
     */
    public final void updateMileageUi()
    {
        String accumulatedMileage = String.valueOf(PushHandler.getInstance().mileage);
        accumulatedMileageField.setText(accumulatedMileage);
        String minStr = PushHandler.getInstance().getEnv(EnvSetting.ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT);
        if (minStr == null) {
            minStr = "";
        }
        availableMileageInfo.setText(getString(R.string.available_mileage_info, minStr.trim()));
    }

    /**
     * Fills the two deposit amounts from env values, formatted and followed by
     * TimeConstants.unitSuffix, then mirrors the server's overnight field: any nonzero value
     * checks the switch.
     */
    public final void updateOvernightUi()
    {
        proofKospiFuturesText.setText(ValueFormatter.formatParsed(PushHandler.getInstance().getEnv(EnvSetting.ENV_OVERNIGHT_DEPOSIT_FUTURES)) + TimeConstants.unitSuffix);
        proofForeignFuturesText.setText(ValueFormatter.formatParsed(PushHandler.getInstance().getEnv(EnvSetting.ENV_OVERNIGHT_DEPOSIT_FOREIGN_FUTURES)) + TimeConstants.unitSuffix);
        // Detached while the server's value is shown, so showing it sends nothing.
        overnightSwitch.setOnCheckedChangeListener(null);
        overnightSwitch.setChecked(PushHandler.getInstance().overnight != 0);
        overnightSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Only account events, and message events carrying a NoticeMessage, are forwarded, as what
     * codes 21 and 22 for MessageDispatcher; the notice travels as the message object. Anything
     * else is ignored.
     */
    @Override
    public final void onEvent(Class eventClass, Object payload, Object extra)
    {
        if (eventClass == AccountEvent.class) {
            handler.sendEmptyMessage(21);

        } else if (eventClass == MessageEvent.class && payload instanceof NoticeMessage) {
            handler.obtainMessage(22, payload).sendToTarget();
        }
    }

    @Override
    public final void onResult(BaseDialogFragment dialog, boolean successful)
    {
    }

    /**
     * Each switch has its own effect. The overnight switch sends a packet and only logs a failed
     * send, leaving the switch where the user put it; the two alert switches only write their
     * flags.
     */
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        AppContext.handleClick(buttonView);
        if (buttonView == overnightSwitch) {
            PushHandler pushHandler = PushHandler.getInstance();
            try {
                PacketBuilder packet = new PacketBuilder();
                packet.setOvernight(isChecked);
                pushHandler.sendPacket(packet);
            } catch (Exception e) {
                ErrorLogger.log(pushHandler, e);
            }

        } else if (buttonView == orderAlertPopupSwitch) {
            // Stored inverted to match how onCreateView reads the flag.
            FeatureFlags.putBoolean("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS", !isChecked);

        } else if (buttonView == orderAlertSoundSwitch) {
            boolean enabled = isChecked;
            FeatureFlags.putBoolean("P7D5LTM8LRL5MSLTN6M5M6L6LTM6N6LRMSLTM6M7N6MWM5MVM8L6", enabled);
            // Also updated in AppConfig so the new sound setting applies at once, without
            // rereading the flag.
            AppConfig.orderAlertSound = enabled;
        }
    }

    /**
     * The all-mileage button copies the accumulated amount into the request field. A mileage
     * request must be strictly above the env minimum: with a minimum of 10000, requesting 10000
     * shows please_check_amount while 10001 is sent. The leverage button sends the multiplier
     * chosen in the spinner.
     */
    public final void onClick(View view)
    {
        AppContext.handleClick(view);
        int viewId = view.getId();
        if (viewId == R.id.btn_all_mileage) {
            requestMileageField.setText(accumulatedMileageField.getText());

        } else {
            boolean success = true;
            if (viewId == R.id.btn_request_change_mileage) {
                long minMileage = 0L;
                long mileageAmount = 0L;
                try {
                    String mileage = requestMileageField.getText().toString();
                    // If the amount cannot be parsed, the minimum is never read and both values
                    // stay 0, so the request is refused. A missing or unparsable minimum leaves it
                    // at 0.
                    mileage = AppContext.digitsOnly(mileage);
                    mileageAmount = Long.parseLong(mileage);
                    mileage = PushHandler.getInstance().getEnv(EnvSetting.ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT);
                    if (mileage != null && mileage.length() > 0)
                        minMileage = Long.parseLong(mileage);

                } catch (Exception e) {
                    ErrorLogger.log(this, e);
                }
                if (mileageAmount <= minMileage) {
                    showMessage(getString(R.string.please_check_amount));
                } else {
                    PushHandler pushHandler = PushHandler.getInstance();
                    try {
                        PacketBuilder packet = new PacketBuilder();
                        packet.requestMileageExchange(mileageAmount);
                        pushHandler.sendPacket(packet);
                    } catch (Exception e) {
                        ErrorLogger.log(pushHandler, e);
                        success = false;
                    }

                    // The progress shows only after the packet was sent without an exception; the result closes it.
                    if (success) {
                        getPermissionActivity().showProgress();
                    }
                }

            } else if (viewId == R.id.btn_request_change_leverage) {
                try {
                    // Spinner items have the form "1 : 20", so the trimmed text after the colon
                    // gives 20. With no selection or an unparsable item, the outer handler catches
                    // and logs the exception, and nothing is sent.
                    String selectedItem = (String)leverageSpinner.getSelectedItem();
                    int leverage = Integer.parseInt(selectedItem.substring(selectedItem.indexOf(":") + 1).trim());
                    PushHandler pushHandler = PushHandler.getInstance();
                    // The inner catch separates a failed send from a bad selection: only a failed
                    // send sets success to false, which suppresses the progress indicator.
                    try {
                        PacketBuilder packet = new PacketBuilder();
                        packet.changeLeverage(leverage);
                        pushHandler.sendPacket(packet);
                    } catch (Exception e) {
                        ErrorLogger.log(pushHandler, e);
                        success = false;
                    }
                    if (success)
                        getPermissionActivity().showProgress();
                }
                catch (Exception e) {
                    ErrorLogger.log(this, e);
                }
            }
        }
    }
}
