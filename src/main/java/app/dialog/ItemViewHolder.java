/*
 * Row holder that caches the name and detail TextViews of an item layout and makes the whole row
 * clickable.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;
import app.ui.listener.RecordListAdapter;

public final class ItemViewHolder extends BaseViewHolder {

    public final TextView nameView;
    public final TextView detailView;

    public final RecordListAdapter listener;

    public ItemViewHolder(RecordListAdapter listener, View view) {
        super(view);
        this.listener = listener;
        nameView = view.findViewById(R.id.tv_item_name);
        detailView = view.findViewById(R.id.tv_item_detail);

        // Clicks go to the entire row view; the listener is built from this holder and the adapter
        // listener.
        view.setOnClickListener(new CodeRowClickListener(this, listener));
    }
}
