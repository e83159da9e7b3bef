/*
 * Handles the buttons of the exit confirmation dialog on the main screen. mode 0 shuts the app
 * down at the user's request; any other mode only dismisses the dialog.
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

public final class ExitConfirmClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public ExitConfirmClickListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                dialogInterface.dismiss();
                // The close message goes out through PushHandler first. After a 500 ms pause,
                // which blocks the thread delivering the click, the update task stops, then the
                // trade task if it is enabled, then the push task last. Any exception, including
                // an interrupted sleep, is logged and skips the remaining stops, but the activity
                // still finishes.
                try {
                    PushHandler.getInstance().sendMessage(mainActivity.getString(R.string.action_app_close_confirm_button));
                    Thread.sleep(500L);
                    UpdateSession.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_USER);
                    if (AppConfig.tradeSessionEnabled) {
                        SessionManager.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_USER);
                    }
                    PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_USER);
                } catch (Exception e) {
                    ErrorLogger.log(this, e);
                }
                mainActivity.finish();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
