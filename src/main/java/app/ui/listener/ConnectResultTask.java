/*
 * Reports the outcome of a server connect on the UI thread and, on success, starts the trade
 * session. action 0 treats the held activity as the login screen; any other value treats it as the
 * main screen, and the cast throws ClassCastException if the activity is of the other type. A
 * failed result shows the connect_server_failed text with the result description and the status
 * code appended. On the main screen a successful connect always starts SessionManager with a new
 * ConnectionCallback, whose onResult finishes the flow; ConnectionCallback posts this task with
 * action 1 only when the trade session is enabled.
 */
package app.ui.listener;

import com.brilaria.daolmini.R;
import com.brilaria.ui.LoginActivity;
import com.brilaria.ui.MainActivity;

import app.ui.PermissionActivity;

import app.trade.net.SessionManager;

import model.LoginResult;

import app.task.NetTaskStatus;

import config.AppConfig;
import config.FeatureFlags;

public final class ConnectResultTask implements Runnable {
    public final int action;
    public final PermissionActivity activity;
    public final String message;
    public final NetTaskStatus error;
    public final LoginResult status;

    public ConnectResultTask(PermissionActivity permissionActivity, LoginResult loginResult, String message, NetTaskStatus netTaskStatus, int action) {
        this.action = action;
        this.activity = permissionActivity;
        this.status = loginResult;
        this.message = message;
        this.error = netTaskStatus;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LoginResult success = LoginResult.BDN_LOGIN_SUCCESS;
        NetTaskStatus netTaskStatus = this.error;
        LoginResult result = this.status;
        switch (action) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) this.activity;
                // The failure text reads a code from error, so a non-success result must come with
                // a non-null status; for example description "timeout" with code 3 yields the
                // failure text followed by "(timeout, 3)".
                if (result != success) {
                    String description = result.getDescription();
                    int code = netTaskStatus.getCode();
                    loginActivity.showAlert(null, loginActivity.getString(R.string.connect_server_failed) + "(" + description + ", " + code + ")");
                    return;
                }
                // With the trade session off, a successful connect leaves the login screen as it
                // is.
                if (AppConfig.tradeSessionEnabled) {
                    String userId = FeatureFlags.userId;
                    String password = FeatureFlags.password;
                    SessionManager.getInstance().start(loginActivity, userId, password);
                    // Progress with cancel stays up until the session start reports back; the
                    // message is kept for that moment.
                    loginActivity.showProgressWithCancel(null);
                    loginActivity.pendingMessage = this.message;
                    return;
                }
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.activity;
                if (result != success) {
                    String description = result.getDescription();
                    int code = netTaskStatus.getCode();
                    mainActivity.showAlertDialog(mainActivity.getString(R.string.connect_server_failed) + "(" + description + ", " + code + ")");
                    return;
                }
                String userId = FeatureFlags.userId;
                String password = FeatureFlags.password;
                SessionManager.getInstance().start(new ConnectionCallback(mainActivity), userId, password);
                return;
        }
    }
}
