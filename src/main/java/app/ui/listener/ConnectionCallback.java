/*
 * Listens to both the push task (onTaskFinished) and the trade session (onResult) for the main
 * screen and chains the next step. A reconnect-to-other-server push result runs MainActionTask 0,
 * which restarts the push task with a fresh callback. Otherwise, with the trade session enabled,
 * ConnectResultTask 1 starts the session with another callback whose onResult ends in
 * MainActionTask 2. Without the trade session, MainActionTask 1 runs one second later.
 */
package app.ui.listener;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import app.notice.PushHandler;
import app.notice.TaskListener;

import app.trade.net.ResponseListener;

import app.task.NetTaskStatus;

import model.LoginResult;

import config.AppConfig;

public final class ConnectionCallback implements TaskListener, ResponseListener {
    public final MainActivity activity;

    public ConnectionCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // app.notice.TaskListener
    public final void onTaskFinished(PushHandler pushHandler, NetTaskStatus netTaskStatus, LoginResult loginResult, String message) {
        LoginResult reconnect = LoginResult.BDN_LOGIN_RECONNECT_TO_OTHER_SERVER;
        MainActivity mainActivity = this.activity;
        // A reconnect-to-other-server result switches to the server the login stored for this id.
        if (loginResult == reconnect) {
            mainActivity.runOnUiThread(new MainActionTask(mainActivity, 0));
        } else if (AppConfig.tradeSessionEnabled) {
            mainActivity.runOnUiThread(new ConnectResultTask(mainActivity, loginResult, message, netTaskStatus, 1));
        } else {
            mainActivity.handler.postDelayed(new MainActionTask(mainActivity, 1), 1000L);
        }
    }

    @Override // app.trade.net.ResponseListener
    public final void onResult(NetTaskStatus netTaskStatus, LoginResult loginResult, String message) {
        LoginResult success = LoginResult.BDN_LOGIN_SUCCESS;
        MainActivity mainActivity = this.activity;
        if (loginResult != success) {
            String description = loginResult.getDescription();
            mainActivity.showAlertDialog(mainActivity.getString(R.string.connect_server_failed) + "(" + description + ", " + netTaskStatus.getCode() + ")");
            return;
        }
        mainActivity.handler.postDelayed(new MainActionTask(mainActivity, 2), 1000L);
    }
}
