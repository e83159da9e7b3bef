/*
 * Stops network work when the user cancels a progress dialog, always dismissing it first and
 * always using the stop-by-user status. mode 0 stops only the update session. mode 1 stops the
 * push task and, if enabled, the trade session. Any other mode stops only the push task.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.notice.PushHandler;

import app.trade.net.SessionManager;

import updateprotocol.UpdateSession;

import app.task.NetTaskStatus;

import config.AppConfig;

public final class TaskCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;

    public TaskCancelListener(int mode) {
        this.mode = mode;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        NetTaskStatus netTaskStatus = NetTaskStatus.NET_TASK_STOP_BY_USER;
        switch (this.mode) {
            case 0:
                dialogInterface.dismiss();
                UpdateSession.getInstance().stop(netTaskStatus);
                return;
            case 1:
                dialogInterface.dismiss();
                PushHandler.getInstance().stopTask(netTaskStatus);
                if (AppConfig.tradeSessionEnabled) {
                    SessionManager.getInstance().stop(netTaskStatus);
                    return;
                }
                return;
            default:
                dialogInterface.dismiss();
                PushHandler.getInstance().stopTask(netTaskStatus);
                return;
        }
    }
}
