/*
 * Receives login outcomes that SessionManager passes on, without the exception.
 */
package app.trade.net;

import model.LoginResult;

import app.task.NetTaskStatus;

public interface ResponseListener {
    void onResult(final NetTaskStatus status, final LoginResult result, final String msg);
}
