package app.ui.listener;

import android.content.DialogInterface;

import com.brilaria.ui.IntroActivity;
import com.brilaria.ui.JoinActivity;
import com.brilaria.ui.LoginActivity;

import app.ui.AppContext;

import callback.ActivityResultHandler;

/**
 * Closes a screen once its alert is dismissed: the intro (kinds 0 and 1), the sign-up screen (2),
 * or for the login screen the whole app (any other kind). Target must be of the type that
 * kind's case casts to, or onDismiss throws ClassCastException.
 */
public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public FinishOnDismissListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            // Target is the kind 14 task, whose payload is the kind 15 task that holds the
            // IntroActivity.
            case 0:
                ((IntroActivity) ((DeferredTask) ((DeferredTask) target).payload).payload).finish();
                return;
            // Target's activity must be the intro screen.
            case 1:
                ((IntroActivity) ((ActivityResultHandler) target).activity).finish();
                return;
            case 2:
                ((JoinActivity) target).finish();
                return;
            default:
                LoginActivity loginActivity = (LoginActivity) target;
                // Clear the reference only if it still points at this dialog, so a newer dialog
                // stored meanwhile is kept.
                if (loginActivity.alertDialog == dialogInterface) {
                    loginActivity.alertDialog = null;
                }
                // Closes every activity in this task, then posts a follow-up on this listener
                // after one second.
                loginActivity.finishAffinity();
                // Kind 16 reads this listener's target, so target must stay the LoginActivity.
                // finishAffinity alone leaves the process running, and kind 16 ends it.
                AppContext.postDelayed(new DeferredTask(16, this), 1000L);
                return;
        }
    }
}
