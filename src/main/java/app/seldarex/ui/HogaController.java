/*
 * Base class for the speed-order tabs. Each tab keeps the parent SpeedMainFragment and implements
 * hooks that stop its updates and react to quote, trade, order, balance and order-book events.
 * configureRecycler gives every tab list the same recycling setup.
 */
package app.seldarex.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.BaseFragment;

import com.brilaria.ui.speed.SpeedMainFragment;

import app.trade.market.OrderSession;

public abstract class HogaController extends BaseFragment {

	public final SpeedMainFragment fragment;

	public HogaController(SpeedMainFragment fragment){
		this.fragment = fragment;
	}

	// Uses a fixed view cache and trims the recycled pool for view type 0 down to 28 holders.
	public static void configureRecycler(RecyclerView list) {
		list.setHasFixedSize(true);
		list.setItemViewCacheSize(28);
		list.getRecycledViewPool().clear();
		list.getRecycledViewPool().setMaxRecycledViews(0, 28);
	}

	/**
	 * HogaPanel.onResume calls this on the previously active tab before it makes itself the active
	 * tab.
	 */
	public abstract void stopUpdates();

	public abstract void onQuoteUpdate(OrderSession session);

	public abstract void onTradeUpdate(OrderSession session);

	public abstract void onOrderRefresh();

	public abstract void onBalanceRefresh();

	public abstract void onHogaRefresh();

}
