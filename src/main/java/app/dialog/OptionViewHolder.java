/*
 * Holds the price, call and put text views of one option row and hooks the call and put cells to
 * OptionClickListener.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.ui.listener.RecordListAdapter;

import app.recycler.BaseViewHolder;

public final class OptionViewHolder
extends BaseViewHolder {

    /**
     * Kept so the click listener can reach the dialog through the adapter's fragment.
     */
    public final RecordListAdapter adapter;

    public final TextView priceView;

    public final TextView callView;

    public final TextView putView;

    public OptionViewHolder(RecordListAdapter adapterArg, View item) {

        super(item);

        this.adapter = adapterArg;
        this.priceView = (TextView)item.findViewById(R.id.tv_price);
        this.callView = (TextView)item.findViewById(R.id.tv_call);
        this.putView = (TextView)item.findViewById(R.id.tv_put);

        // Side 0 for the call cell and 1 for the put cell; the listener turns them into kinds 2
        // and 3.
        this.callView.setOnClickListener(new OptionClickListener(this, 0));
        this.putView.setOnClickListener(new OptionClickListener(this, 1));
    }
}
