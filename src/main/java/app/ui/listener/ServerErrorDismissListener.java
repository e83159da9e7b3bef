/*
 * Shuts the app down after the user dismisses a server-error alert on the main screen, reporting
 * the server's error code before stopping the network tasks.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import app.notice.PushHandler;

import app.trade.net.SessionManager;

import updateprotocol.UpdateSession;

import app.task.NetTaskStatus;

import logging.ErrorLogger;

import config.AppConfig;

public final class ServerErrorDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final int errorCode;

    public ServerErrorDismissListener(MainActivity mainActivity, int errorCode) {
        this.activity = mainActivity;
        this.errorCode = errorCode;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // Cleared only when the field still holds this dialog, so a newer alert stored there is
        // not forgotten.
        if (mainActivity.alertDialog == dialogInterface) {
            mainActivity.alertDialog = null;
        }
        try {
            // The code is passed as the format argument of action_finish_by_server_error, so for
            // errorCode 500 that string is formatted with 500 before being sent. The stops then
            // run in the same order as on exit, and any exception is logged before finish still
            // runs.
            PushHandler.getInstance().sendMessage(mainActivity.getString(R.string.action_finish_by_server_error, Integer.valueOf(errorCode)));
            Thread.sleep(500L);
            UpdateSession.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_SERVER);
            if (AppConfig.tradeSessionEnabled) {
                SessionManager.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_SERVER);
            }
            PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_SERVER);
        } catch (Exception e) {
            ErrorLogger.log(this, e);
        }
        mainActivity.finish();
    }
}
