package app.seldarex.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseFragment;

import com.brilaria.ui.speed.SpeedMainFragment;

import d1.g1;
import d1.u0_2;

import java.util.ArrayList;

/**
 * Base class for the hoga tabs of the speed order screen. It keeps the owning SpeedMainFragment so
 * a tab can take over as its activeTab.
 */
public abstract class HogaController extends BaseFragment {

	public final SpeedMainFragment fragment;

	public HogaController(SpeedMainFragment fragment){
		this.fragment = fragment;
	}

	// Uses a fixed view cache and trims the recycled pool for view type 0 down to 28 holders.
	public static void configureRecycler(RecyclerView list) {
		list.setHasFixedSize(true);
		list.setItemViewCacheSize(28);
		list.getRecycledViewPool().a();
		// Only the pool for view type 0 is capped here. Other view types keep their own limits.
		u0_2 entry = list.getRecycledViewPool().b(0);
		entry.b = 28;
		ArrayList<g1> cache = entry.a;
		// Raising or lowering the cap does not evict holders already pooled, so extras are dropped
		// from the end.
		while(cache.size() > 28)
			cache.remove(cache.size() - 1);
	}

	public abstract void stopUpdates();

	public abstract void onQuoteUpdate(OrderSession session);

	public abstract void onTradeUpdate(OrderSession session);

	public abstract void onOrderRefresh();

	public abstract void onBalanceRefresh();

	public abstract void onHogaRefresh();

}
