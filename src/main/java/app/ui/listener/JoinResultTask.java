/*
 * Reports the outcome of a join request on a JoinActivity. It stops listening for push messages,
 * closes the progress dialog, shows a success or failure alert with the given message, and marks
 * the current push task complete. Every kind takes this same path.
 */
package app.ui.listener;

import com.brilaria.daolmini.R;
import com.brilaria.ui.JoinActivity;

import app.task.NetTaskStatus;
import app.notice.PushHandler;

/**
 * Runs one of several tasks chosen by kind. What owner, status and data hold depends on kind.
 */
public final class JoinResultTask implements Runnable {
    public int kind;
    public final Object owner;
    public final int status;
    public final Object data;

    public JoinResultTask(Object owner, int status, Object data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.status = status;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            default:
                JoinActivity joinActivity = (JoinActivity) this.owner;
                String message = (String) this.data;
                PushHandler.getInstance().removeListener(joinActivity);
                joinActivity.dismissProgressDialog();
                // Status 9 is the only success case, and only its alert gets a
                // FinishOnDismissListener of kind 2 on dismiss.
                if (this.status == 9) {
                    joinActivity.showAlert(joinActivity.getString(R.string.success), message).setOnDismissListener(new FinishOnDismissListener(2, joinActivity));
                } else {
                    joinActivity.showAlert(joinActivity.getString(R.string.failed), message);
                }
                PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_COMPLETE);
                return;
        }
    }
}
