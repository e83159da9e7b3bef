package task;

import app.seldarex.ui.HogaController;
import com.brilaria.ui.speed.SpeedMainFragment;
import trade.data.CodeMarketPair;

/**
 * Second half of a symbol switch, posted after the old session was torn down: by then the
 * fragment has no current session, so switchSymbol builds the new one.
 */
public final class SwitchSymbolTask implements Runnable {
    public final SpeedMainFragment fragment;
    public final HogaController tab;
    public final CodeMarketPair target;

    /**
     * The fields are fixed when the task is posted, so a later switch request cannot change what
     * this run switches to.
     */
    public SwitchSymbolTask(SpeedMainFragment fragment, HogaController tab, CodeMarketPair target) {
        this.fragment = fragment;
        this.tab = tab;
        this.target = target;
    }

    @Override
    public void run() {
        fragment.switchSymbol(tab, target, false);
    }
}
