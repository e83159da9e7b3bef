package app.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Layout listener of a MessageDialog given a vertical position: once the content is laid
 * out and its height known, the dialog window is moved so that its middle sits at that many
 * pixels from the top of the screen (never above the top).
 */
public final class VerticalPositionListener implements View.OnLayoutChangeListener {
    public final MessageDialog dialog;

    public VerticalPositionListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // With no dialog or window yet there is nothing to move, and the next layout tries again.
        Dialog shown = dialog.getDialog();
        Window window = shown == null ? null : shown.getWindow();
        if (window == null) {
            return;
        }
        // The middle goes to verticalPosition: with 800 and a height of 400, y is 600; with 100,
        // the result of -100 becomes 0.
        int y = Math.max(0, dialog.verticalPosition - (bottom - top) / 2);
        WindowManager.LayoutParams params = window.getAttributes();
        // Only a change is applied, so the relayout it causes doesn't move the window again.
        if (params.y == y && (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            return;
        }
        // TOP gravity makes y an offset from the top of the screen; CENTER_HORIZONTAL keeps the
        // window centred across.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = y;
        window.setAttributes(params);
    }
}
