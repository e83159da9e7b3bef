package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilaria.ui.MainActivity;

import app.notice.PushHandler;
import app.task.NetTaskStatus;
import app.trade.net.SessionManager;

import config.AppConfig;

import updateprotocol.UpdateSession;

/**
 * The session timeout of SessionService (ten minutes
 * with the main screen hidden) ends the session: every connection stops and the main screen closes.
 */
public final class SessionTimeoutReceiver extends BroadcastReceiver {
    public final Object owner;

    public SessionTimeoutReceiver(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The owner must be the MainActivity that registered this receiver; any other object fails
        // the cast.
        MainActivity mainActivity = (MainActivity) owner;
        // All three connections stop with the same status before the screen closes. The trade
        // session is stopped only when it is enabled.
        UpdateSession.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
        if (AppConfig.tradeSessionEnabled) {
            SessionManager.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
        }
        PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_OS);
        mainActivity.finish();
    }
}
