package network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import app.protocol.PacketBuilder;
import app.protocol.PacketReader;
import app.task.NetTaskStatus;
import app.ui.LooperThread;
import app.ui.handlers.MessageDispatcher;
import logging.ErrorLogger;

/**
 * One connection to a server. A subclass runs the exchange on its own thread (start, then a new
 * Thread), reading with the socket; the looper thread made in start carries the timeout and the
 * packets sent from the main thread (MessageDispatcher kind 1: 0 send, 100 timeout, -1 quit).
 * State: 1 started, 3 receive loop, 4 ending, 5 torn down.
 */
public abstract class NetTask {
    public String host;
    public int port;
    public volatile SocketClient socket;
    public volatile int state;
    // The receive loop ends once this is set.
    public volatile boolean stopped;
    // Set when the task was stopped by a stop request (a NET_TASK_STOP_* status).
    public volatile boolean cancelled;
    public volatile boolean timedOut;
    public volatile boolean sendFailed;
    public volatile Exception error;
    public volatile NetTaskStatus status = NetTaskStatus.NET_TASK_NONE;
    public long startTime;
    // The TaskCallbacks told of timeouts, packets and the end
    public final ArrayList observers = new ArrayList();
    public volatile LooperThread looper;

    /**
     * Resets the task and starts its looper thread; the subclass then starts the task's thread.
     */
    public void start() {
        // Reset before the new looper exists, so a restarted task carries none of the flags from
        // its last run.
        this.stopped = false;
        this.cancelled = false;
        this.timedOut = false;
        this.error = null;
        this.status = NetTaskStatus.NET_TASK_NONE;
        this.startTime = System.currentTimeMillis();
        this.state = 1;
        LooperThread thread = new LooperThread(new MessageDispatcher(this), getClass().getName());
        thread.start();
        // The looper thread makes its handler once it is prepared; nothing is posted before.
        while (thread.handler == null) {
            Thread.yield();
        }
        this.looper = thread;
    }

    // Posts to the looper thread's handler; none once the looper quits (MessageDispatcher -1).
    private boolean post(int what, Object obj, long delayMillis) {
        // looper is read once into a local, because another thread may replace or clear the field
        // between the check and the use.
        LooperThread looper = this.looper;
        Handler handler = looper == null ? null : looper.handler;
        if (handler == null) {
            return false;
        }
        // sendMessageDelayed returns false once the handler's looper is quitting, so the packet or
        // timeout is dropped.
        return handler.sendMessageDelayed(Message.obtain(handler, what, obj), delayMillis);
    }

    /**
     * Sends a packet and returns the bytes it takes. On the main thread the packet is handed to
     * the looper thread, which sends it; elsewhere it is written at once, and a failed write
     * throws. 0 means nothing was sent (no connection, or the looper is gone).
     */
    public int send(PacketBuilder packet) {
        // The length is taken now, because the looper thread may send the packet later.
        int length = packet.buffer.limit();
        // Network writes are not allowed on the main thread, so from there the packet is queued as
        // message 0 and sent by the looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return post(0, packet, 0L) ? length : 0;
        }
        // socket is read once into a local; setStatus or teardown may change the field at any
        // time.
        SocketClient socket = this.socket;
        if (socket == null) {
            return 0;
        }
        try {
            return socket.write(packet.buffer.array(), length);
        } catch (IOException e) {
            // Wrapped in an unchecked exception so send needs no throws clause. Off the main
            // thread the caller sees the failed write as UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Arms the timeout: after delayMillis every observer's onTimeout runs. A new call replaces the
     * pending one; 0 only disarms it.
     */
    public void setTimeout(long delayMillis) {
        LooperThread looper = this.looper;
        if (looper == null || looper.handler == null) {
            return;
        }
        // Any pending timeout is removed first, so only the latest call can fire.
        looper.handler.removeMessages(100);
        if (delayMillis > 0) {
            post(100, null, delayMillis);
        }
    }

    /**
     * Called when the exchange is done and the receive loop begins: the exchange's timeout no
     * longer applies.
     */
    public void onConnected() {
        setTimeout(0L);
    }

    /**
     * Records the final status and stops the task: the receive loop ends and a blocked read is
     * released by closing the socket.
     */
    public void setStatus(NetTaskStatus status) {
        this.status = status;
        // This relies on enum order: every status from NET_TASK_STOP_FOR_NEW_START onward counts
        // as a stop request.
        if (status.ordinal() >= NetTaskStatus.NET_TASK_STOP_FOR_NEW_START.ordinal()) {
            this.cancelled = true;
        }
        this.stopped = true;
        // Closing the socket releases a read blocked in the receive loop, which then sees stopped.
        SocketClient socket = this.socket;
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * The text reported with a result: the error's message, else the status description.
     */
    public String getErrorText() {
        Exception error = this.error;
        if (error == null) {
            return this.status.getDescription();
        }
        // Some exceptions carry no message; toString then gives at least the class name.
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    /**
     * Hands a received packet to every observer.
     */
    public void processPacket(PacketReader packet) {
        // The loop runs over a copy, so a callback may add or remove observers without a
        // ConcurrentModificationException. An exception from one callback stops the rest and
        // reaches the caller.
        for (TaskCallback callback : new ArrayList<TaskCallback>(this.observers)) {
            callback.onPacketReceived(packet);
        }
    }

    /**
     * Ends the task: the timeout is dropped, every observer hears of the end and the looper thread
     * quits.
     */
    public void notifyFinished(Exception error) {
        // Disarmed first, so no timeout stays pending once the end has been reported.
        setTimeout(0L);
        for (TaskCallback callback : new ArrayList<TaskCallback>(this.observers)) {
            // A failing observer is logged, and the rest still hear of the end.
            try {
                callback.onTaskFinished(this, error);
            } catch (Exception e) {
                ErrorLogger.log(this, e);
            }
        }
        // Quit is posted last, so the observers run before the looper goes away. A send queued
        // before it is still handled first.
        post(-1, null, 0L);
    }
}
