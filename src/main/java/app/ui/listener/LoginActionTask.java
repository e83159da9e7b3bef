/*
 * Runs a deferred step on the login screen: action 1 starts a login attempt, and 0 or any other
 * value dismisses the progress dialog.
 */
package app.ui.listener;

import com.brilaria.ui.LoginActivity;

public final class LoginActionTask implements Runnable {
    public final int action;
    public final LoginActivity activity;

    public LoginActionTask(LoginActivity loginActivity, int action) {
        this.action = action;
        this.activity = loginActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LoginActivity loginActivity = this.activity;
        switch (action) {
            case 0:
                loginActivity.dismissProgressDialog();
                return;
            case 1:
                loginActivity.attemptLogin();
                return;
            default:
                loginActivity.dismissProgressDialog();
                return;
        }
    }
}
