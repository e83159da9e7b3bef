/*
 * Login passes through attemptLogin, which rejects empty or badly sized credentials, stores the
 * saved-id choice, and starts UpdateSession with this activity. The outcome comes back through
 * onTaskFinished or onResult, and both run their UI work with runOnUiThread. A
 * reconnect-to-other-server result pauses PushHandler and retries after one second instead of
 * showing a result. The register link opens a decoded sign-up address chosen by brand flags, or
 * JoinActivity when there is none. onCreate resets the shared ProductLoader caches, and onDestroy
 * clears the listener references that the singletons hold to this activity.
 */
package com.brilaria.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.brilaria.daolmini.R;

import app.notice.Config;
import app.notice.PushHandler;
import app.notice.TaskListener;
import app.protocol.ServerConfig;
import app.trade.market.ProductLoader;
import app.trade.net.ResponseListener;
import app.trade.net.SessionManager;
import app.format.ValueFormatter;
import app.ui.AppContext;
import app.ui.ServerEndpoints;
import app.ui.PermissionActivity;
import app.ui.listener.FinishOnDismissListener;
import app.ui.listener.ConnectResultTask;
import app.ui.listener.LoginActionTask;
import app.ui.listener.TaskCancelListener;

import callback.ActivityResultHandler;

import updateprotocol.UpdateListener;
import updateprotocol.UpdateSession;

import app.menu.ConnectionFollowUp;

import app.task.NetTaskStatus;

import model.LoginResult;

import logging.ErrorLogger;

import config.AppConfig;
import config.FeatureFlags;

import trade.data.CodeMap;
import trade.data.ProductType;

/**
 * Login screen. It validates credentials, picks the server from the user id, saves the id when
 * asked, and routes results from PushHandler, SessionManager and UpdateSession back to the UI thread.
 */
public class LoginActivity extends PermissionActivity implements View.OnClickListener, TaskListener, ResponseListener, UpdateListener {
    public static final int DEFAULT_VALUE;
    public EditText passwordInput;
    public ImageView logoView;
    public LinearLayout ipPortLayout;
    public TextView bannerView;
    public AppCompatCheckBox saveIdCheckBox;
    public TextView companyNameView;
    public EditText userIdInput;
    public String pendingMessage;
    /**
     * Registered in the constructor because AndroidX requires result launchers to be registered
     * before the activity is created. Results go to an ActivityResultHandler built with code 7.
     */
    public final ActivityResultLauncher launcher;

    public final void attemptLogin() {
        String userId = AppContext.textOf(userIdInput);
        String password = AppContext.textOf(passwordInput);
        // Empty input returns with no feedback. Otherwise the id may be up to 20 characters and
        // the password 4 to 20, so a 3-character password shows the check-id-or-password toast.
        if (userId.length() == 0 || password.length() == 0) {
            return;
        }
        if ((userId.length() == 0 || userId.length() > 20) ||
                (password.length() < 4 || password.length() > 20)) {
            PermissionActivity.showToast(getString(R.string.check_id_or_password));
            return;
        }

        ServerConfig config = ServerConfig.find(userId);
        // With no server config, a warning alert is shown whose dismiss listener holds this
        // activity, and login does not start.
        if (config == null) {
            String title = getString(R.string.warning);
            String body = getString(R.string.query_info_error_retry_after);
            showAlert(title == null ? getString(R.string.warning) : title, body)
                    .setOnDismissListener(new FinishOnDismissListener(3, this));
            return;
        }

        // The static endpoints must be set before UpdateSession.login, which connects using them.
        ServerEndpoints.host = config.host;
        ServerEndpoints.notifyPort = config.notifyPort;
        ServerEndpoints.streamPort = config.streamPort;
        ServerEndpoints.dataPort = config.dataPort;
        // The checkbox state is always saved. The id is stored when the box is checked and
        // replaced with null when it is not, so unchecking forgets a previously saved id.
        FeatureFlags.putBoolean("L5B34MMSC64MC4O7N5M7D6C6O7D7N5C6N7O7I6M3", saveIdCheckBox.isChecked());
        if (saveIdCheckBox.isChecked()) {
            FeatureFlags.putString("N9O0EZM0DXM11NE4DY", userId, true);
        } else {
            FeatureFlags.putString("N9O0EZM0DXM11NE4DY", null, true);
        }
        // The id and password are kept in static FeatureFlags fields for later use in the process.
        FeatureFlags.userId = userId;
        FeatureFlags.password = password;
        UpdateSession.getInstance().startUpdate(this, userId, password);
        showProgressWithCancel(new TaskCancelListener(0));
    }

    @Override
    public final void onTaskFinished(PushHandler pushHandler, NetTaskStatus netTaskStatus, LoginResult loginResult, String message) {
        // Both runnables here go through runOnUiThread in call order, so LoginActionTask with code
        // 0 runs before the result is shown.
        runOnUiThread(new LoginActionTask(this, 0));
        boolean reconnect = loginResult == LoginResult.BDN_LOGIN_RECONNECT_TO_OTHER_SERVER;
        if (!reconnect) {
            // AppConfig.tradeSessionEnabled decides whether the result goes through the
            // connect-result dialog or the plain result runnable.
            if (AppConfig.tradeSessionEnabled) {
                runOnUiThread(new ConnectResultTask(
                        this,
                        loginResult,
                        message,
                        netTaskStatus,
                        0));
            } else {
                runOnUiThread(new ConnectionFollowUp(
                        this,
                        loginResult,
                        message,
                        netTaskStatus,
                        6));
            }
        } else {
            // On a reconnect result, no result UI is shown. PushHandler is paused and
            // LoginActionTask with code 1 is posted to run 1000 ms later.
            PushHandler.getInstance().paused = true;
            LoginActionTask task = new LoginActionTask(this, 1);
            AppContext.postDelayed(task, 1000L);
        }
    }

    @Override
    public final void onResult(NetTaskStatus netTaskStatus, LoginResult loginResult, String message) {
        // Results from SessionManager always go through ConnectionFollowUp, whatever
        // tradeSessionEnabled is set to.
        runOnUiThread(new LoginActionTask(this, 2));
        runOnUiThread(new ConnectionFollowUp(
                this,
                loginResult,
                message,
                netTaskStatus,
                6));
    }

    @Override
    public void onClick(View view) {
        String signUpUrl = null;
        AppContext.handleClick(view);
        int id = view.getId();
        if (id == R.id.tv_login) {
            attemptLogin();
        } else if (id == R.id.tv_register) {
            // Each brand field in group A, or else group B, is compared in turn with the same
            // fixed literal. The first match picks its stored address string, and none matching
            // leaves signUpUrl null.
            if (AppConfig.useBrandA) {
                if ("daolmini".equals(Config.brandA1)) {
                    signUpUrl = "B6K3QJK5T2CXNUM1T2J4C9E1M0T2G1M2C0J5M1I4C75IJ5J4M1I4T2J0M1J5J2J3JZJ0K5J2J5M2CXQJCX";
                } else if ("daolmini".equals(Config.brandA2)) {
                    signUpUrl = "OZITL1M69TM0JRBW9TL7MWM5L4BS9T2BMTM8BWL79TM7BWM8L4L2LWM7M6L4M82BM0L1M0";
                } else if ("daolmini".equals(Config.brandA3)) {
                    signUpUrl = "FQM7I4QPU53PZXE9U5WP3IRIFXFXFXE01IP2E9IYIQI8P2I9E9IYU5P1E9P2I75I3IP1QPI7P2E03PI43P";
                } else if ("daolmini".equals(Config.brandA4)) {
                    signUpUrl = "HSI9M52A0VF0K1TN0VFVE5E0E5M9K0NUM8FXTNEVF38EFXMVTNEV0VFVTNFXM9M6MTFV2AM9FXNUF0M5F0";
                } else if ("daolmini".equals(Config.brandA5)) {
                    signUpUrl = "I0E4WGHRTXH1E3D3TXGYG8TXHSG0DWTX1DH42HD3G1TXH9D32HG0GXG7H9HRG02H1DH1WGH1";
                } else if ("daolmini".equals(Config.brandA6)) {
                    signUpUrl = "D9E4G2H1VXB7KQK2VXG2G85BUOVXKTBWH4K2G3VX2HK2H4GQGYA32HH1GQH4KTB7G2B7";
                } else if ("daolmini".equals(Config.brandA7)) {
                    signUpUrl = "M3D0OXIZTXITL77KTXI9UOTXI2C3TX8K3IRI7KFVTXIQ7KRIF8F6OWIQIZF8RI8KITOXIT";
                } else if ("daolmini".equals(Config.brandA8)) {
                    signUpUrl = "QHO4F4A7U5AQO37KU5FVSAK1VOOWVOKRF9A97KM5U5AV7KA9M8E5F3AVA7M8A9KRAQF4AQ";
                } else if ("daolmini".equals(Config.brandA9)) {
                    signUpUrl = "HXP8L2M8VXB7O1XNVXM5M65BB7K6K5K4J6LR2BXNA1VXM5XN2BL6L35BM5M8L62BJ6B7L2B7";
                } else if ("daolmini".equals(Config.brandA10)) {
                    signUpUrl = "GR7KPV6AUVA0J7J4UVP8PVMWJ3MWJ2LSP4A3J4P2UVA8J4A3P1P6YPA86AP1A3LSA0PVA0";
                }
            } else if (AppConfig.useBrandB) {
                if ("daolmini".equals(Config.brandB1)) {
                    signUpUrl = "DYD5F6G19TF5CS5B9TG99TF4F5TBB62FF9B6FX4G5BF39TG35B4GZFF7F4G3G1ZF4GB6F5F6F5";
                } else if ("daolmini".equals(Config.brandB2)) {
                    signUpUrl = "2HO63IJ79TJ8FXE59TJ39TI0J8RI2FE91II9E9IZJ5E5I49TJ2E5J5I8IYI0J2J7I8J5E9J83IJ8";
                } else if ("daolmini".equals(Config.brandB3)) {
                    signUpUrl = "M7L0FXI2T2OXC82BT2ZFNUF6F9K9K6CUB3FQF6F82BN9T23I2BO0FYN0FW3II2FYO0B3OXFXOX";
                } else if ("daolmini".equals(Config.brandB4)) {
                    signUpUrl = "C7JSDTNU0VJUG8F50VD2I4J9J4J3FYJ21DNUF55C0VD4F5D61DD7D9D4NU1DD6FYJUDTJU";
                } else if ("daolmini".equals(Config.brandB5)) {
                    signUpUrl = "FWC2H6QHT22HHXEZD6T2H6HZD5DWT2D0DVHSHRD6GZT2HXD6HRGXG7H4HXQHGXHRDV2HH62H";
                } else if ("daolmini".equals(Config.brandB6)) {
                    signUpUrl = "K52HK6LSU5LVLTA0P4U5K6L0K1A3A4A3A4P5K3LUP4KSU5LTP4LUK97KK5LTLSK9LUP5LVK6LV";
                } else if ("daolmini".equals(Config.brandB7)) {
                    signUpUrl = "L6A9OXB9TXGQBRH5A1TXOXUOL7L6L5A5UOBSA1O9TXBRA1BSO5E7OWBRB9O5BSA5GQOXGQ";
                } else if ("daolmini".equals(Config.brandB8)) {
                    signUpUrl = "M6N7P1AVQZSATAMXMSQZP1PVQPM8LSP6A9MSP8QZTAMSA9P9P0P7TAAVP9A9LSSAP1SA";
                } else if ("daolmini".equals(Config.brandB9)) {
                    signUpUrl = "NYMWB67KX8CU8KG9EZX8B9K97KB9CS8KE3B3CSEZB0X88KEZCSB9B75B8K7KB9CSE3CUB6CU";
                } else if ("daolmini".equals(Config.brandB10)) {
                    signUpUrl = "6EO4UK1D9TLVH6J2RI9TG3HR1DG3H7H6H1KQHRKQDT3HH7RIG69TH6RIH7G3B8KQH61DG3H7DTLVUKLV";
                }
            }
            // A chosen string is passed through FeatureFlags.decode before it is used as an
            // address.
            if (signUpUrl != null && signUpUrl.length() > 0) {
                signUpUrl = FeatureFlags.decode(signUpUrl);
            }

            // A non-empty decoded address opens in an external viewer, and any exception from
            // parsing or starting it is logged. No match or an empty result falls back to
            // JoinActivity through the launcher.
            if (signUpUrl != null && signUpUrl.length() > 0) {
                try {
                    Uri uri = Uri.parse(signUpUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    ErrorLogger.log(this, e);
                }
            } else {
                Intent intent = new Intent(this, JoinActivity.class);
                launcher.launch(intent);
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        TextView appStateView = (TextView) findViewById(R.id.tv_app_state);
        appStateView.setVisibility(View.GONE);
        logoView = (ImageView) findViewById(R.id.iv_company_logo);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        userIdInput = (EditText) findViewById(R.id.et_user_id);
        passwordInput = (EditText) findViewById(R.id.et_password);
        saveIdCheckBox = (AppCompatCheckBox) findViewById(R.id.cb_save_id);
        bannerView = (TextView) findViewById(R.id.tv_banner);
        ipPortLayout = (LinearLayout) findViewById(R.id.ll_ip_port);
        EditText ipInput = (EditText) findViewById(R.id.et_ip);
        EditText portInput = (EditText) findViewById(R.id.et_port);

        if (AppConfig.hideCompanyName) {
            companyNameView.setVisibility(View.GONE);
        }
        if (AppConfig.hideCompanyLogo) {
            logoView.setVisibility(View.GONE);
        }

        // The IP and port row is hidden on every start, and the two inputs found above are not
        // wired to anything.
        ipPortLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);

        boolean showRegisterEnabled = AppConfig.showRegister;
        View registerView = findViewById(R.id.tv_register);
        if (showRegisterEnabled) {
            registerView.setVisibility(View.VISIBLE);
        } else {
            registerView.setVisibility(View.GONE);
        }

        // Empties every product list, from index 0 up to PRODUCT_COUNT.toIndex(), along with every
        // lookup map on the ProductLoader singleton. loaded stays false until the loader is filled
        // again.
        ProductLoader loader = ProductLoader.getInstance();
        for (int i = 0; i < ProductType.PRODUCT_COUNT.toIndex(); i++) {
            ((CodeMap) loader.productLists.get(i)).clear();
        }
        loader.keyedGroups.clear();
        loader.secondaryGroups.clear();
        loader.groupsByName.clear();
        loader.pending.clear();
        loader.allByCode.clear();
        loader.allByName.clear();
        loader.codesById.clear();
        loader.loaded = false;

        String bannerVisibilityFlag = FeatureFlags.getString("P9HZSABSIZRIA1CUA0AVA1X8I7BRCUI7A1AVA0SAI7", "");
        String bannerMessage = FeatureFlags.getString("TBF56AG1AUA5G32HF5FYG3VXMWG62HGYG2G6A5G3AU", "");
        // The banner shows the stored message only when the stored flag parses as true. Otherwise
        // it shows the default contact-center text, and a missing flag reads as an empty string.
        boolean showBanner = ValueFormatter.parseFlag(bannerVisibilityFlag);

        if (showBanner) {
            bannerView.setText(bannerMessage);
        } else {
            bannerView.setText(R.string.contact_customer_center_if_login_error);
        }
    }

    @Override
    public final void onDestroy() {
        // Clears each singleton's reference to this activity. SessionManager is cleared only under
        // tradeSessionEnabled, matching the setting that routes results in onTaskFinished.
        UpdateSession.getInstance().loginActivity = null;
        PushHandler.getInstance().listener = null;
        if (AppConfig.tradeSessionEnabled) {
            SessionManager.getInstance().listener = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        boolean savedSaveIdState = FeatureFlags.getBoolean("L5B34MMSC64MC4O7N5M7D6C6O7D7N5C6N7O7I6M3");
        saveIdCheckBox.setChecked(savedSaveIdState);

        // The current field text is passed as the fallback, so when no id is saved the field keeps
        // what it already holds.
        String savedId = FeatureFlags.getString("N9O0EZM0DXM11NE4DY", userIdInput.getText().toString());
        userIdInput.setText(savedId);

        // POST_NOTIFICATIONS is a runtime permission only from API 33. It is checked on every
        // start and requested through PermissionActivity, with null for both remaining arguments,
        // whenever it is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
            String permission = permissions[0];
            boolean permitted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!permitted) {
                requestPermissions(permissions, null, null);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public LoginActivity() {
        this.launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(7, this));
        this.pendingMessage = null;
    }

    static {
        DEFAULT_VALUE = 0;
    }
}
