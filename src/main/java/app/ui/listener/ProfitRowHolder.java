/*
 * Holds the four text views of one daily profit row so the list adapter can fill the date, total
 * profit, real profit and fee cells without repeating view lookups.
 */
package app.ui.listener;

import android.view.View;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;

public final class ProfitRowHolder extends BaseViewHolder {

    public final TextView dateText;
    public final TextView totalProfitText;
    public final TextView realProfitText;
    public final TextView feeText;

    /**
     * findViewById returns null for an id missing from the inflated layout, so the layout must
     * contain all four ids.
     */
    public ProfitRowHolder(View view) {
        super(view);
        dateText = (TextView) view.findViewById(R.id.tv_column_date);
        totalProfitText = (TextView) view.findViewById(R.id.tv_column_total_profit);
        realProfitText = (TextView) view.findViewById(R.id.tv_column_real_profit);
        feeText = (TextView) view.findViewById(R.id.tv_column_fee);
    }
}
