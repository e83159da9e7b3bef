package app.seldarex.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;

import listener.ColumnClickListener;

/**
 * Holder for a chart style order book row with a single count and remaining column. Its widths are
 * shared by every holder of the adapter.
 */
public final class ChartRowHolder extends BaseViewHolder {

	public final TextView columnText;
	public final TextView stateText;
	public final TextView countText;
	public final TextView remainingText;
	public final ImageView sellContractedIcon;
	public final ImageView buyContractedIcon;
	public final SeldaRexAdapter owner;

	public ChartRowHolder(SeldaRexAdapter adapter, View view) {
		super(view);
		owner = adapter;
		ColumnClickListener listener = new ColumnClickListener(7, this);
		// Column widths are computed once from the screen width using the golden ratio.
		if(adapter.chartWidth == 0){
			int orderPartWidth = (int) (adapter.fragment.getResources().getDisplayMetrics().widthPixels * 0.618f);
			// For example, a 1080 px wide screen gives 667 px; chartWidth becomes 412, countWidth
			// 206, remainingWidth 206 and columnWidth 255.
			adapter.chartWidth = (int) (orderPartWidth * 0.618f);
			adapter.countWidth = adapter.chartWidth / 2;
			// Taking the remainder keeps the two halves summing to chartWidth even when it is
			// odd.
			adapter.remainingWidth = adapter.chartWidth - adapter.countWidth;
			adapter.columnWidth = orderPartWidth - adapter.chartWidth;
		}
		sellContractedIcon = view.findViewById(R.id.iv_current_order_contracted_selling);
		buyContractedIcon = view.findViewById(R.id.iv_current_order_contracted_buying);
		columnText = view.findViewById(R.id.tv_hoga_column);
		stateText = view.findViewById(R.id.tv_hoga_state_text);
		countText = view.findViewById(R.id.tv_case_count);
		remainingText = view.findViewById(R.id.tv_remaining_count);
		ConstraintLayout column = view.findViewById(R.id.cl_hoga_column);
		column.setOnClickListener(listener);
		LinearLayout chart = view.findViewById(R.id.ll_chart_left_column);
		// The widths come from the adapter, so every row lines up.
		chart.setLayoutParams(new LinearLayout.LayoutParams(adapter.chartWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		countText.setLayoutParams(new LinearLayout.LayoutParams(adapter.countWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		remainingText.setLayoutParams(new LinearLayout.LayoutParams(adapter.remainingWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		column.setLayoutParams(new LinearLayout.LayoutParams(adapter.columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
