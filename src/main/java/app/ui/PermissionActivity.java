/*
 * Base activity that keeps one alert and one progress dialog in fields, runs permission requests
 * with granted and denied callbacks, and pins font scale to 1.0. requestPermissions stores the
 * permissions and callbacks, then either decides at once or asks the platform. The answer arrives
 * in onRequestPermissionsResult, which runs one callback and clears the stored state. Showing an
 * alert first dismisses any progress or alert dialog, and each dialog's dismiss listener clears
 * its field. currentActivity is set in onCreate and onStart and cleared in onDestroy.
 */
package app.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.listener.TaskCancelListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jakewharton.threetenabp.AndroidThreeTen;

public abstract class PermissionActivity extends AppCompatActivity {
    /**
     * Null or empty messages show nothing.
     */
    public static void showToast(String message) {
        if (message != null && message.length() != 0) {
            AppContext.toast(message, false);
        }
    }

    /**
     * Context used for permission checks and requests; it is null after onDestroy.
     */
    public PermissionActivity currentActivity = null;
    public PlainDialog progressDialog = null;

    /**
     * Kept while a system permission request is pending, so the result callback and a later
     * activity result can use them.
     */
    public String[] pendingPermissions = null;
    public Runnable onGrantedAction = null;
    public Runnable onDeniedAction = null;

    public PlainDialog alertDialog = null;

    /**
     * Dismisses only a showing dialog, but clears the field in every case.
     */
    public final void dismissAlertDialog() {
        Dialog dlg = alertDialog;
        if (dlg != null && dlg.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    /**
     * Clears the field right away rather than waiting for the dismiss listener.
     */
    public void dismissProgressDialog() {
        Dialog dlg = progressDialog;

        if (dlg != null) {
            dlg.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns false only when some permission needs a rationale; the denied action is then posted
     * and the stored state stays set. Otherwise it returns true, either posting the granted action
     * at once when all permissions are already held, or asking the platform for the rest.
     */
    public final boolean requestPermissions(String[] permissions, Runnable onGranted, Runnable onDenied) {
        pendingPermissions = permissions;
        onGrantedAction = onGranted;
        onDeniedAction = onDenied;

        List<String> requestList = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(currentActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            // POST_NOTIFICATIONS is never treated as refused where the platform has no such permission
            if ((!SystemInfo.supportsNotificationPermission()
                    && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission))
                    ? false
                    : ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission)) {
                // One refused permission ends the whole request before any platform dialog is
                // shown.
                if (onDeniedAction != null) {
                    runOnUiThread(onDeniedAction);
                }
                return false;
            }

            requestList.add(permission);
        }

        final int count = requestList.size();

        // The same request code is matched in onRequestPermissionsResult and onActivityResult.
        if (count > 0) {
            String[] values = new String[count];
            requestList.toArray(values);
            ActivityCompat.requestPermissions(
                    currentActivity, values, 8197
            );
        } else {
            // Nothing is left to ask, so the request is granted at once and the stored request is
            // cleared.
            if (onGrantedAction != null) {
                runOnUiThread(onGrantedAction);
            }

            pendingPermissions = null;
            onGrantedAction = null;
            onDeniedAction = null;
        }

        return true;
    }

    /**
     * Both existing dialogs are dismissed before the message check, so an empty message still
     * closes them and returns null. A null title falls back to the alert string resource.
     */
    public final PlainDialog showAlert(String title, String message) {
        dismissProgressDialog();
        dismissAlertDialog();

        String shownTitle = getString(R.string.alert);

        if (title != null) {
            shownTitle = title;
        }

        if (message == null || message.length() == 0) {
            return null;
        }

        PlainDialog dialog = new PlainDialog(this, R.style.MyDialogStyle);

        // Only the negative slot is filled, so the single OK button dismisses the dialog.
        dialog.setupLayout(this, shownTitle, message, null, null,
                getString(R.string.ok), new DismissClickListener());

        // Not cancelable, so the back key cannot close it; only the button can.
        dialog.setCancelable(false);
        dialog.show();

        alertDialog = dialog;

        // Set after show, so the alert clears alertDialog when it closes by any path.
        dialog.setOnDismissListener(new DialogDismissListener(this, 1));

        return alertDialog;
    }

    public void showProgress() {
        showProgressWithCancel(null);
    }

    /** A banking request was sent: the progress shows until its result arrives. */
    public void onBankingRequested() {
        showProgress();
    }

    /** The banking request's result arrived (the activity shows the message itself). */
    public void onBankingNotice() {
        dismissProgressDialog();
    }

    /**
     * When a progress dialog is already showing, only its message text is refreshed and no second
     * dialog is created.
     */
    public final void showProgressWithCancel(TaskCancelListener listener) {
        if (isFinishing()) {
            return;
        }

        final String title;
        final String message = getString(R.string.please_wait_a_moment);

        title = getString(R.string.alert);

        Dialog current = progressDialog;

        if (current != null && current.isShowing()) {
            if (message != null && message.length() > 0) {
                PlainDialog dialog = (PlainDialog) current;
                if (dialog.isShowing()) {
                    dialog.messageView.setText(message);
                }
            }
            return;
        }

        // Clears a stored dialog that is no longer showing before building a new one.
        dismissProgressDialog();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PlainDialog dialog = new PlainDialog(this, R.style.MyProgressDialog);
        View mainView = inflater.inflate(R.layout.xdialog_progress, null);

        if (TextUtils.isEmpty(title)) {
            mainView.findViewById(R.id.title_ll).setVisibility(View.GONE);
        } else {
            TextView titleView = (TextView) mainView.findViewById(R.id.tv_title);
            titleView.setText(title);
        }

        dialog.messageView = (TextView) mainView.findViewById(R.id.tv_message);
        dialog.messageView.setText(message);

        dialog.addContentView(mainView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Cancelable, so the back key closes it and reaches the optional listener.
        dialog.setCancelable(true);

        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }

        dialog.show();

        progressDialog = dialog;

        // Mode 0 clears progressDialog when this dialog closes.
        dialog.setOnDismissListener(new DialogDismissListener(this, 0));
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Edits a copy so the base resources keep their own configuration.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            base = base.createConfigurationContext(config);
        }
        super.attachBaseContext(base);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 8197: {
                // Re-checks the same permissions on return. requestPermissions runs the granted or
                // the denied action itself, or keeps them pending for a new request's result.
                requestPermissions(pendingPermissions, onGrantedAction, onDeniedAction);
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Registers this activity with AppContext and loads the ThreeTen backport's time zone
        // data.
        AppContext.attach(this);
        AndroidThreeTen.init(this);

        currentActivity = this;
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed while the window still exists, and currentActivity is cleared
        // last.
        dismissProgressDialog();
        dismissAlertDialog();
        super.onDestroy();
        currentActivity = null;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 8197: {
                // An empty result array counts as denied, and one refusal among several denies the
                // whole request.
                boolean permissionsGranted = false;

                if (grantResults.length > 0) {
                    permissionsGranted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permissionsGranted = false;
                            break;
                        }
                    }
                }

                if (permissionsGranted) {
                    if (onGrantedAction != null) {
                        runOnUiThread(onGrantedAction);
                    }
                } else {
                    if (onDeniedAction != null) {
                        runOnUiThread(onDeniedAction);
                    }
                }

                // Cleared whichever action ran, ending the request.
                pendingPermissions = null;
                onGrantedAction = null;
                onDeniedAction = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again on every start as well as in onCreate.
        currentActivity = this;
    }
}
