/*
 * Runs deferred steps on the main screen. action 0 moves the push connection to the server
 * configured for the current login id. Any other value refreshes the speed fragment, which is
 * where the success paths of ConnectionCallback end.
 */
package app.ui.listener;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import app.notice.PushHandler;

import app.protocol.ServerConfig;

import app.trade.net.SessionManager;

import app.ui.ServerEndpoints;

import updateprotocol.UpdateSession;

import app.task.NetTaskStatus;

import logging.ErrorLogger;

import config.AppConfig;

public final class MainActionTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActionTask(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                ServerConfig server = ServerConfig.find(PushHandler.getInstance().loginId);
                // No server entry for the login id leaves every connection as it is and only shows
                // a retry alert.
                if (server == null) {
                    mainActivity.showAlertDialog(mainActivity.getString(R.string.query_info_error_retry_after));
                    return;
                }
                // The new host and the three ports go into the static ServerEndpoints before any
                // task is stopped or restarted, so they are in place for the restart.
                ServerEndpoints.host = server.host;
                ServerEndpoints.notifyPort = server.notifyPort;
                ServerEndpoints.streamPort = server.streamPort;
                ServerEndpoints.dataPort = server.dataPort;
                // The id and token are captured before the stop calls and reused unchanged for the
                // restart, and refreshPending is raised ahead of the stops.
                String loginId = PushHandler.getInstance().loginId;
                String loginToken = PushHandler.getInstance().loginToken;
                mainActivity.refreshPending = true;
                // stop all running connections before reconnecting to the newly selected server
                try {
                    Thread.sleep(500L);
                    UpdateSession.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_SERVER);
                    if (AppConfig.tradeSessionEnabled) {
                        SessionManager.getInstance().stop(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_SERVER);
                    }
                    PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_STOP_FOR_CLOSE_APP_BY_SERVER);
                } catch (Exception e) {
                    ErrorLogger.log(mainActivity, e);
                }
                // The restart gets a fresh ConnectionCallback, so its onTaskFinished again chooses
                // between reconnecting, starting the trade session and refreshing.
                PushHandler pushHandler = PushHandler.getInstance();
                pushHandler.statusText = "__CONN_CHANGE__";
                pushHandler.startTask(new ConnectionCallback(mainActivity), loginId, loginToken);
                return;
            case 1:
                mainActivity.refreshSpeedFragment();
                return;
            default:
                mainActivity.refreshSpeedFragment();
                return;
        }
    }
}
