/*
 * Binds the panel's list of recent contract ticks to list rows. Each row shows the tick's time,
 * price and volume. Price and volume are blue for a sell-side tick and red for any other side. The
 * panel owns the list and the adapter reads it on every call without keeping a copy. The inflater
 * and both colours are fetched once, in the constructor.
 */
package app.seldarex.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;
import app.recycler.ListRefresher;

import trade.data.ContractTick;
import trade.data.OrderSide;

public final class ContractAdapter extends ListRefresher {

	public final HogaPanel owner;
	public final LayoutInflater inflater;
	public final int blueColor;
	public final int redColor;

	public ContractAdapter(HogaPanel owner){
		this.owner = owner;
		inflater = owner.getLayoutInflater();
		blueColor = owner.getColorRes(R.color.blue);
		redColor = owner.getColorRes(R.color.red);
	}

	@Override
	public final int getItemCount() {
		// The count comes straight from the panel's contractRows, so the list shows a change only
		// after the adapter is refreshed or notified.
		return owner.contractRows.size();
	}

	@Override
	public final void onBindViewHolder(BaseViewHolder _holder, int index) {
		ContractViewHolder holder = (ContractViewHolder) _holder;
		ContractTick info = owner.contractRows.get(index);
		String timeText = info.time;
		holder.timeText.setText(timeText);
		String priceText = info.price;
		holder.priceText.setText(priceText);
		String countText = info.volume;
		holder.countText.setText(countText);
		// The holder's adapter is this adapter, because onCreateViewHolder passes this, so the
		// colours read here are the ones cached in the constructor.
		ContractAdapter adapter = holder.adapter;
		int textColor;
		if(info.side == OrderSide.POS_SELL){
			holder.priceText.setTextColor(adapter.blueColor);
			textColor = adapter.blueColor;
		}else{
			holder.priceText.setTextColor(adapter.redColor);
			textColor = adapter.redColor;
		}
		holder.countText.setTextColor(textColor);
	}

	@Override
	public final BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
		View view = inflater.inflate(R.layout.row_speed_hoga_contract, parent, false);
		return new ContractViewHolder(this,view);
	}
}
