/*
 * Reacts to a main-screen alert being dismissed. mode 0 only forgets the dialog. Any other mode
 * also stops every network task with the close-by-server status and finishes the activity, without
 * sending any message first.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.brilaria.ui.MainActivity;

import app.notice.PushHandler;

import app.trade.net.SessionManager;

import updateprotocol.UpdateSession;

import app.task.NetTaskStatus;

import logging.ErrorLogger;

import config.AppConfig;

public final class ExitDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final int mode;

    public ExitDismissListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                // The reference is cleared only when it still points at this dialog, so a newer
                // alert stored in alertDialog is kept.
                if (mainActivity.alertDialog == dialogInterface) {
                    mainActivity.alertDialog = null;
                    return;
                }
                return;
            default:
                if (mainActivity.alertDialog == dialogInterface) {
                    mainActivity.alertDialog = null;
                }
                // After a 500 ms pause the update session stops, then the trade session when
                // enabled, then the push task. A failure in any step is logged and skips the rest,
                // and the activity still finishes.
                try {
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
                return;
        }
    }
}
