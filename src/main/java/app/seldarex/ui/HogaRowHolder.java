/*
 * Caches the views of one order-book row built for RecordListAdapter. The row has a price column
 * with its state text, case and remaining counts for both the selling and buying sides, a
 * contracted-order icon for each side, and the left and right chart column layouts. The price
 * column gets a ColumnClickListener made with this holder, so the listener has the holder whose
 * views were looked up here. Unlike ChartRowHolder, this holder sets no widths, so every size
 * comes from the row's layout resource. The view lookups run once per holder, and binding code
 * then reads the public fields directly.
 */
package app.seldarex.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;

import app.ui.listener.RecordListAdapter;

import listener.ColumnClickListener;

public final class HogaRowHolder extends BaseViewHolder {

	public final TextView columnText;
	public final TextView stateText;
	public final TextView sellCountText;
	public final TextView sellRemainText;
	public final TextView buyCountText;
	public final TextView buyRemainText;
	public final ImageView sellContractedIcon;
	public final ImageView buyContractedIcon;
	public final LinearLayout leftChartColumn;
	public final LinearLayout rightChartColumn;
	/**
	 * The adapter that created this holder, kept so the listener or binding code can reach it
	 * through the holder.
	 */
	public final RecordListAdapter owner;

	public HogaRowHolder(RecordListAdapter owner, View view) {
		super(view);
		this.owner = owner;
		// The listener is created before the views are looked up. It is attached only to the price
		// column, so taps elsewhere on the row are not routed to it.
		ColumnClickListener listener = new ColumnClickListener(6, this);
		columnText = view.findViewById(R.id.tv_hoga_column);
		stateText = view.findViewById(R.id.tv_hoga_state_text);
		sellCountText = view.findViewById(R.id.tv_selling_case_count);
		sellRemainText = view.findViewById(R.id.tv_selling_remaining_count);
		buyCountText = view.findViewById(R.id.tv_buying_case_count);
		buyRemainText = view.findViewById(R.id.tv_buying_remaining_count);
		sellContractedIcon = view.findViewById(R.id.iv_current_order_contracted_selling);
		buyContractedIcon = view.findViewById(R.id.iv_current_order_contracted_buying);
		ConstraintLayout column = view.findViewById(R.id.cl_hoga_column);
		leftChartColumn = view.findViewById(R.id.ll_chart_left_column);
		rightChartColumn = view.findViewById(R.id.ll_chart_right_column);
		column.setOnClickListener(listener);
	}
}
