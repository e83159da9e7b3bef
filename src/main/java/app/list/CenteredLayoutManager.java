package app.list;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list layout of the trading lists (kind 1 product codes, 2 option strikes, 3 last
 * contracts), built from its owner's context. Callers position rows with scrollToPosition and
 * an OrderScrollerFactory, which puts the target row at the top.
 */
public class CenteredLayoutManager extends LinearLayoutManager {

    public CenteredLayoutManager(Fragment owner, int kind) {
        super(owner.requireContext(), LinearLayoutManager.VERTICAL, false);
    }
}
