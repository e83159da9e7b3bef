package app.list;

import app.dialog.OptionSelectDialog;

/**
 * Follow-up of OptionSelectDialog.scrollToOption: after the jump to an off-screen row the row is
 * laid out, so scrolling to it again finishes the alignment smoothly.
 */
public final class ScrollRunnable implements Runnable {
    public final OptionSelectDialog dialog;
    public final int position;

    public ScrollRunnable(OptionSelectDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void run() {
        // Same position as the first jump; by now the row is laid out, so this call can finish the
        // alignment.
        dialog.scrollToOption(position);
    }
}
