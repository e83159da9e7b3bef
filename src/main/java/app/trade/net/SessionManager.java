/*
 * Keeps one login task for the trade session and routes what it produces. Login results go to one
 * ResponseListener, data packets go to per-class listener lists, and task completion goes to an
 * alert on the main activity. start creates a mode-0 LoginTask with this object as both callback
 * and observer. If a task already exists, start stops it and retries through ConnectionFollowUp
 * after 2000 ms. Incoming packets pass through onPacketReceived, handleProtocol and
 * dispatchToListeners.
 */
package app.trade.net;

import android.os.Handler;
import android.os.Message;

import com.brilaria.ui.MainActivity;

import java.nio.Buffer;
import java.util.HashMap;

import alert.AlertRunnable;

import trade.data.TradeApi;

import app.common.EnumFromIntException;

import config.AppConfig;


import logging.ErrorLogger;

import market.MarketEyeNotice;

import model.DataSubType;
import model.LoginResult;
import model.CurrentNotifyType;
import model.ProtocolType;
import model.RequestType;

import network.NetTask;
import network.NetTaskHost;
import app.task.NetTaskStatus;
import network.TaskCallback;

import app.protocol.PacketReader;

import app.menu.ConnectionFollowUp;

import app.ui.AppContext;
import app.ui.ServerEndpoints;

public final class SessionManager implements TaskCallback, Handler.Callback {
    /**
     * Created on the first getInstance call.
     */
    public static volatile SessionManager instance = null;

    /**
     * Copied in start and read by LoginTask mode 0 as the login credentials, together with
     * password.
     */
    public String userId;
    /**
     * Holds at most one task. It is cleared by stop, and by onTaskFinished only when the finished
     * task is this one.
     */
    public volatile LoginTask loginTask;
    /**
     * Cast to MainActivity in onTaskFinished and cleared by stop, so a stopped session shows no
     * alert.
     */
    public volatile NetTaskHost activity;
    public volatile ResponseListener listener;
    /**
     * Maps a listener Class to its ListenerList; lookups are synchronized on the map itself.
     */
    public final HashMap listenerMap;
    public String password;

    public SessionManager() {
        super();
        this.loginTask = null;
        this.listener = null;
        this.activity = null;
        this.listenerMap = new HashMap();
    }

    public static SessionManager getInstance() {
        if (SessionManager.instance == null) {
            SessionManager.instance = new SessionManager();
        }
        return SessionManager.instance;
    }

    /**
     * The int is used directly as an ordinal: raw 0 selects the first TradeApi constant. A
     * negative value, or one at or beyond values().length, throws with the raw value. The result
     * is stored in AppConfig rather than returned.
     */
    public static void readTradeApi(final PacketReader msg) throws EnumFromIntException {
        final int raw = msg.readInt();
        final int index = raw + 0;
        if (index < 0 || index >= TradeApi.values().length) {
            throw new EnumFromIntException("calculated index = " + index, raw);
        }

        final TradeApi apiType = TradeApi.values()[index];
        AppConfig.setTradeApi(apiType);
    }

    /**
     * Timeouts from any task other than the current one are ignored, so a replaced task cannot
     * mark the new one timed out.
     */
    @Override
    public void onTimeout(final NetTask task) {
        if (loginTask != task) {
            return;
        }
        final NetTask current = loginTask;
        current.timedOut = true;
        current.setStatus(NetTaskStatus.NET_TASK_TIME_OUT);
    }

    @Override
    public void onPacketReceived(final PacketReader msg) {
        try {
            if (!msg.readPacket(false)) {
                return;
            }
            ProtocolType type = msg.packetType;
            if (type == ProtocolType.PRTC_DATA) {
                this.handleProtocol(msg);
            }
        } catch (final Exception ex) {
            ErrorLogger.log(this, ex);
        }
    }

    @Override
    public void onTaskFinished(final NetTask task, final Exception error) {
        if (error != null) {
            ErrorLogger.log(this, error);
        }
        if (loginTask == task) {
            loginTask = null;
        }
        try {
            if (this.activity != null) {
                final MainActivity mainActivity = (MainActivity) this.activity;
                if (!mainActivity.isDestroyed()) {
                    mainActivity.runOnUiThread(new AlertRunnable(mainActivity, error));
                }
            }
        } catch (final Exception ex) {
            ErrorLogger.log(this, ex);
        }
    }

    /**
     * If a task exists, it is stopped with STOP_FOR_NEW_START, which also clears listener. The
     * same arguments are retried through ConnectionFollowUp with 2 after 2000 ms, and this call
     * stores nothing.
     */
    public void start(final ResponseListener observer, final String userId, final String password) {
        if (this.loginTask != null) {
            this.stop(NetTaskStatus.NET_TASK_STOP_FOR_NEW_START);
            AppContext.postDelayed(new ConnectionFollowUp(this, observer, userId, password, 2), 2000L);
            return;
        }
        this.listener = observer;
        this.userId = userId;
        this.password = password;
        this.loginTask = new LoginTask(0);
        final LoginTask task = this.loginTask;
        task.host = ServerEndpoints.host;
        task.port = ServerEndpoints.dataPort;
        task.callback = this;
        // Guards against registering this object twice as an observer.
        if (!task.observers.contains(this)) {
            task.observers.add(this);
        }
        task.start();
    }

    /**
     * Clears the listener and activity first, so no result or UI callback reaches the old owner
     * after stopping. setStatus stops the task, whose thread then ends on its own.
     */
    public void stop(final NetTaskStatus status) {
        this.listener = null;
        this.activity = null;
        if (this.loginTask != null) {
            this.loginTask.setStatus(status);
        }
        this.loginTask = null;
    }

    /**
     * A request subtype maps raw 1001 to RequestType index 0; a value below 1001 or past the last
     * constant throws. Subtypes other than request and current notify are ignored.
     */
    public void handleProtocol(final PacketReader msg) throws EnumFromIntException {
        final CurrentNotifyType subtype;
        DataSubType subType = DataSubType.fromValue(msg.readInt());

        if (subType == DataSubType.SDT_REQUEST) {
            int raw = msg.readInt();
            int request = raw - 1001;
            if (request < 0 || request >= RequestType.values().length) {
                throw new EnumFromIntException("calculated index = " + request, raw);
            }
        } else if (subType == DataSubType.SDT_CURRENT_NOTIFY) {
            subtype = CurrentNotifyType.fromValue(msg.readInt());
            // Market-eye notifies are parsed into a MarketEyeNotice first and go only to
            // MarketListener entries, and only if parsing succeeds. All other notify types go to
            // Listener entries with no parsed detail.
            if (subtype == CurrentNotifyType.BDN_CURRENT_NOTF_MARKET_EYE) {
                final MarketEyeNotice marketData = new MarketEyeNotice();
                if (marketData.parse(msg)) {
                    this.dispatchToListeners(MarketListener.class, subtype, msg, marketData);
                }
            } else {
                this.dispatchToListeners(NotifyListener.class, subtype, msg, null);
            }
        }
    }

    /**
     * The exception argument is not passed on; listener exceptions are logged, not rethrown.
     */
    public void notifyResult(final NetTaskStatus status, final LoginResult result, final String msg, final Exception error) {
        try {
            if (this.listener != null) {
                this.listener.onResult(status, result, msg);
            }
        } catch (Exception ex) {
            ErrorLogger.log(this, ex);
        }
    }

    /**
     * Only the map lookup runs under the lock; the list is iterated outside it. An absent or empty
     * list does nothing.
     */
    public void dispatchToListeners(final Class listenerClass, final CurrentNotifyType notify, final PacketReader reader, final MarketEyeNotice detail) {
        ListenerList listeners;
        synchronized (this.listenerMap) {
            listeners = (ListenerList) this.listenerMap.get(listenerClass);
        }
        if (listeners != null && listeners.size() > 0) {
            // Saved once so each listener can start reading at the same position after the
            // previous one advanced the buffer.
            int startOffset = reader.position();
            for (final Object obj : listeners) {
                ((NotifyListener) obj).onNotify(notify, reader);
                // every listener reads the packet from the same offset
                ((Buffer) reader.buffer).position(startOffset);
            }
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Only a message with what equal to -1 returns true; any other value raises a
        // NullPointerException through throw null.
        if (msg.what != -1) {
            throw null;
        }
        return true;
    }
}
