/*
 * Holds the seven text cells of one order-list row together with the adapter that created it, so
 * row code can reach both. Only the action cell gets a click listener; the other cells are
 * display-only.
 */
package app.seldarex.ui;

import android.view.View;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.ui.listener.RecordListAdapter;
import listener.ColumnClickListener;
import app.recycler.BaseViewHolder;

public final class OrderColumnHolder extends BaseViewHolder
{
    public final TextView actionText,
        typeText,
        stockText,
        priceText,
        positionTypeText,
        realtimeStateText,
        countsText;

    public final RecordListAdapter adapter;

    public OrderColumnHolder(RecordListAdapter adapter, View view)
    {
        super(view);

        this.adapter = adapter;

        // The listener is created with this holder, so each row's action cell has its own listener
        // instance.
        final ColumnClickListener listener = new ColumnClickListener(8, this);

        this.actionText = view.findViewById(R.id.tv_column_action);
        this.typeText = view.findViewById(R.id.tv_column_type);
        this.stockText = view.findViewById(R.id.tv_column_stock);
        this.priceText = view.findViewById(R.id.tv_column_price);
        this.positionTypeText = view.findViewById(R.id.tv_column_position_type);
        this.realtimeStateText = view.findViewById(R.id.tv_column_realtime_state);
        this.countsText = view.findViewById(R.id.tv_column_counts);

        this.actionText.setOnClickListener(listener);
    }
}
