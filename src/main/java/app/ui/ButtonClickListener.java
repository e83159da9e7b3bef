/*
 * Turns a view click into a DialogInterface click on the given dialog: mode 0 reports
 * BUTTON_POSITIVE, mode 1 BUTTON_NEGATIVE and any other mode BUTTON_NEUTRAL.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final PlainDialog dialog;
    public final DialogInterface.OnClickListener listener;

    public ButtonClickListener(
            PlainDialog dialog,
            DialogInterface.OnClickListener listener,
            int mode
    ) {
        this.mode = mode;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // AppContext.handleClick runs before the listener in every branch, and listener must be
        // non-null since it is called unchecked.
        switch (mode) {
            case 0:
                AppContext.handleClick(view);
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                break;
            case 1:
                AppContext.handleClick(view);
                listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                break;
            default:
                AppContext.handleClick(view);
                listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                break;
        }
    }
}
