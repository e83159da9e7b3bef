/*
 * Declares one callback that receives a handler, a task status, a login result and an error
 * message.
 */
package app.notice;

import app.task.NetTaskStatus;
import model.LoginResult;

public interface TaskListener {
    void onTaskFinished(PushHandler handler, NetTaskStatus netTaskStatus, LoginResult loginResult, String errorMsg);
}
