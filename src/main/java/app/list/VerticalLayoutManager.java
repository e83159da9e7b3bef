package app.list;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list layout of the trading lists (product codes, option strikes, last contracts),
 * built from its owner's context. Callers position rows with scrollToPosition and
 * a SnapToStartScroller, which puts the target row at the top.
 */
public class VerticalLayoutManager extends LinearLayoutManager {

    public VerticalLayoutManager(Fragment owner) {
        // requireContext throws unless the owner is attached, so the owner must be attached when
        // this is built. Rows run top to bottom, not reversed.
        super(owner.requireContext(), LinearLayoutManager.VERTICAL, false);
    }
}
