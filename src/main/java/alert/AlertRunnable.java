package alert;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

/**
 * Tells the main screen, on its UI thread, that the server connection has ended; the alert's
 * dismissal leaves the app (MainActivity.showAlertDialog).
 */
public final class AlertRunnable implements Runnable {
    public final MainActivity activity;
    public final Exception error;

    public AlertRunnable(MainActivity activity, Exception error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        String message = this.activity.getString(R.string.connection_closed);
        if (this.error != null) {
            // Appended with no space, e.g. the closed text then "(timeout)"; an error with a null
            // message shows "(null)".
            message += "(" + this.error.getMessage() + ")";
        }
        this.activity.showAlertDialog(message);
    }
}
