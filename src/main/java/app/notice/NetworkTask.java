package app.notice;

import net.NetTask;

import app.ui.IntSearch;

/**
 * Base for tasks that run on their own thread against the handler's host and port.
 */
public abstract class NetworkTask extends NetTask implements Runnable {
    public PushHandler connection = null;

    public final void connect(PushHandler connection) {
        this.host = IntSearch.host;
        this.port = IntSearch.port;
        this.connection = connection;
        // Registers the handler only once, even when several tasks connect the same handler.
        if (!this.handlers.contains(connection)) {
            this.handlers.add(connection);
        }
        super.prepare();
        // Every call starts a new thread, so calling it twice runs the task twice.
        new Thread(this).start();
    }
}
