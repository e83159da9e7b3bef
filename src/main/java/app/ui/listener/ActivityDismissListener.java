package app.ui.listener;

import android.content.DialogInterface;

import com.brilaria.ui.IntroActivity;
import com.brilaria.ui.JoinActivity;
import com.brilaria.ui.LoginActivity;

import app.ui.AppContext;

import callback.ActivityResultHandler;

/**
 * Dismiss listener whose action is chosen by kind; target must be of the type that kind's case
 * casts to, or onDismiss throws ClassCastException.
 */
public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public ActivityDismissListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((IntroActivity) ((androidx.activity.e_2) ((androidx.activity.e_2) obj).payload).payload).finish();
                return;
            case 1:
                ((IntroActivity) ((ActivityResultHandler) obj).activity).finish();
                return;
            case 2:
                ((JoinActivity) obj).finish();
                return;
            default:
                LoginActivity loginActivity = (LoginActivity) obj;
                int i2 = LoginActivity.DEFAULT_VALUE;
                // Clear the reference only if it still points at this dialog, so a newer dialog
                // stored meanwhile is kept.
                if (loginActivity.alertDialog == dialogInterface) {
                    loginActivity.alertDialog = null;
                }
                // Closes every activity in this task, then posts a follow-up on this listener
                // after one second.
                loginActivity.finishAffinity();
                AppContext.postDelayed(new androidx.activity.e_2(16, this), 1000L);
                return;
        }
    }
}
