package app.recycler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.seldarex.ui.HogaPanel;
import app.seldarex.ui.SeldaRexPage;

/**
 * Scroll listener of the two order-book lists (kind 1 HogaPanel, kind 2 SeldaRexPage). When a
 * scroll comes to rest it posts message 1 to the page's handler, whose dispatcher re-centres the
 * loaded window of rows once the first visible row is near either edge of it.
 */
public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object owner;

    public RecyclerScrollListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // Dragging and settling are ignored. Only the move to rest posts.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Any kind other than 1 is taken to be a SeldaRexPage. The owner must match its kind, or
        // the cast throws ClassCastException.
        if (kind == 1) {
            ((HogaPanel) owner).messageHandler.sendEmptyMessage(1);
        } else {
            ((SeldaRexPage) owner).handler.sendEmptyMessage(1);
        }
    }
}
