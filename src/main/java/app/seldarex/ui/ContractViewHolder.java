/*
 * Keeps the time, price and count views of one contract row, together with the adapter that
 * created it, so that binding can reach that adapter's colours.
 */
package app.seldarex.ui;

import android.view.View;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;

public final class ContractViewHolder extends BaseViewHolder {

	public final ContractAdapter adapter;
	public final TextView timeText;
	public final TextView priceText;
	public final TextView countText;

	public ContractViewHolder(ContractAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		timeText = view.findViewById(R.id.tv_contract_time);
		priceText = view.findViewById(R.id.tv_contract_price);
		countText = view.findViewById(R.id.tv_contract_count);
	}
}
