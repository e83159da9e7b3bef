package callback;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.brilaria.daolmini.R;
import com.brilaria.ui.IntroActivity;
import com.brilaria.ui.LoginActivity;

import app.ui.listener.FinishOnDismissListener;

/**
 * Takes the result of an activity started for result: kind 6 the uninstall prompt for another
 * flavour of the app (IntroActivity), kind 7 the sign-up screen (LoginActivity).
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    /**
     * Kind 6 expects an IntroActivity; every other kind is treated as 7 and expects a
     * LoginActivity.
     */
    public final int kind;
    public final Activity activity;

    public ActivityResultHandler(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A kind that doesn't match the activity's class fails the cast with ClassCastException.
        switch (kind) {
            case 6:
                IntroActivity introActivity = (IntroActivity) activity;
                // With the other flavour removed the start goes on to login; while it stays
                // installed the app explains why and closes when the alert is dismissed.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    introActivity.goToLogin();
                } else {
                    introActivity.showAlert(null, introActivity.getString(R.string.uninstall_other_app_required))
                            .setOnDismissListener(new FinishOnDismissListener(1, this));
                }
                return;
            // The result code is not read here, so cancelling sign-up also focuses the id field.
            default:
                // Sign-up sets no result: back on the login screen the id field takes the focus so
                // the new account can log in at once.
                ((LoginActivity) activity).userIdInput.requestFocus();
                return;
        }
    }
}
