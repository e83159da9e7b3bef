/*
 * Caches the fifteen text columns of one order record row so binding a row does not search the
 * view tree again. Every field is set once in the constructor from the row layout's tv_column ids
 * and never changes afterwards.
 */
package app.ui.listener;

import android.view.View;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;

public final class OrderRecordViewHolder extends BaseViewHolder {
    public final TextView actorView;
    public final TextView codeView;
    public final TextView contractCountView;
    public final TextView contractPriceView;
    public final TextView feeView;
    public final TextView orderCountView;
    public final TextView orderPriceView;
    public final TextView originalOrderNumberView;
    public final TextView positionTypeView;
    public final TextView priceTypeView;
    public final TextView profitLossView;
    public final TextView stateView;
    public final TextView stockView;
    public final TextView timeView;
    public final TextView totalProfitLossView;

    /**
     * Each id is looked up within the given row view only. An id absent from that layout leaves
     * its field null for the holder's whole life, since the fields are final. A view of another
     * type makes the cast throw ClassCastException.
     */
    public OrderRecordViewHolder(View view) {
        super(view);
        this.timeView = (TextView) view.findViewById(R.id.tv_column_time);
        this.codeView = (TextView) view.findViewById(R.id.tv_column_code);
        this.stockView = (TextView) view.findViewById(R.id.tv_column_stock);
        this.positionTypeView = (TextView) view.findViewById(R.id.tv_column_position_type);
        this.stateView = (TextView) view.findViewById(R.id.tv_column_state);
        this.priceTypeView = (TextView) view.findViewById(R.id.tv_column_price_type);
        this.orderCountView = (TextView) view.findViewById(R.id.tv_column_order_counts);
        this.contractCountView = (TextView) view.findViewById(R.id.tv_column_contract_counts);
        this.orderPriceView = (TextView) view.findViewById(R.id.tv_column_order_price);
        this.contractPriceView = (TextView) view.findViewById(R.id.tv_column_contract_price);
        this.profitLossView = (TextView) view.findViewById(R.id.tv_column_profit_and_loss);
        this.feeView = (TextView) view.findViewById(R.id.tv_column_fee);
        this.totalProfitLossView = (TextView) view.findViewById(R.id.tv_column_total_profit_and_loss);
        this.originalOrderNumberView = (TextView) view.findViewById(R.id.tv_column_original_order_number);
        this.actorView = (TextView) view.findViewById(R.id.tv_column_actor);
    }
}
