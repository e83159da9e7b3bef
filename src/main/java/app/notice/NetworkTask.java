/*
 * Base for network tasks that run on their own thread. start points the task at the notification
 * host and port, registers the handler as an observer and launches the worker thread.
 */
package app.notice;

import network.NetTask;

import app.ui.ServerEndpoints;

public abstract class NetworkTask extends NetTask implements Runnable {
    public PushHandler connection = null;

    public final void start(PushHandler connection) {
        this.host = ServerEndpoints.host;
        this.port = ServerEndpoints.notifyPort;
        this.connection = connection;
        // The contains check keeps the same handler from being added to observers twice.
        if (!this.observers.contains(connection)) {
            this.observers.add(connection);
        }
        super.start();
        new Thread(this).start();
    }
}
