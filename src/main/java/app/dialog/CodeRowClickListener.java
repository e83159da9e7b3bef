package app.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.RecordListAdapter;

/**
 * Row click of the product list (CodeSelectDialog): the tapped row's pair becomes the
 * dialog's selection, the dialog's listener is told it was accepted, and the dialog closes.
 */
public final class CodeRowClickListener implements View.OnClickListener {
    public final ItemViewHolder holder;
    public final RecordListAdapter listener;

    public CodeRowClickListener(ItemViewHolder holder, RecordListAdapter listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        // A holder no longer bound to a row ignores the tap.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The adapter's fragment must be a CodeSelectDialog, or this cast throws.
        CodeSelectDialog dialog = (CodeSelectDialog) listener.fragment;
        // Index and pair are both set before notifyListener, so the listener is told with the
        // selection already updated.
        dialog.selectedIndex = position;
        dialog.selectedSelection = dialog.codes.get(position);
        dialog.notifyListener(true);
        // Closed only after the listener has been told.
        dialog.dismiss();
    }
}
