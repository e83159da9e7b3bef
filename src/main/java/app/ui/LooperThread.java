/*
 * Background thread whose Handler is built on its own looper once prepared, so messages posted to
 * it run the given dispatcher on this thread.
 */
package app.ui;

import android.os.Handler;
import android.os.HandlerThread;

import app.ui.handlers.MessageDispatcher;

// Handler looper thread
public final class LooperThread extends HandlerThread {
	public final Handler.Callback callback;
	/**
	 * Stays null until the thread has started and its looper is prepared.
	 */
	public Handler handler = null;
	
	public LooperThread(MessageDispatcher messageListener, String tag) {
		super(tag);
		callback = messageListener;
	}

	@Override
	public final void onLooperPrepared() {
		super.onLooperPrepared();
		handler = new Handler(getLooper(), callback);
	}
}
