package app.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Smooth scroller of the order-book and option lists: the target row ends at the top of the list,
 * which is why callers aim a few rows above the row they want in the middle.
 */
public class SnapToStartScroller extends LinearSmoothScroller {
    public SnapToStartScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        // The target row's top lines up with the top of the list.
        return SNAP_TO_START;
    }
}
