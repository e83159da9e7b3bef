/*
 * Routes a tap on an option row's call or put cell to the owning OptionSelectDialog, passing the
 * row position and a column kind.
 */
package app.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class OptionClickListener
implements View.OnClickListener {

    // 0 for the call column, anything else for the put column
    public final int side;

    /**
     * The row holder; its adapter's fragment is cast to OptionSelectDialog to deliver the tap.
     */
    public final OptionViewHolder holder;

    public OptionClickListener(OptionViewHolder holder, int side) {

        this.side = side;
        this.holder = holder;
    }

    @Override public final void onClick(View view) {

        switch(this.side) {

            case 0: {

                OptionViewHolder holder = this.holder;
                // The binding position is used directly as an index into the dialog's call list,
                // which selectOption reads for kind 2.
                int position = holder.getBindingAdapterPosition();

                // NO_POSITION means the holder is no longer bound to a row, so the tap is
                // ignored.
                if(position != RecyclerView.NO_POSITION) {

                    OptionSelectDialog dialog = (OptionSelectDialog)holder.adapter.fragment;
                    dialog.selectOption(position, 2);
                }
            }
            break;

            default: {

                OptionViewHolder holder = this.holder;
                int position = holder.getBindingAdapterPosition();

                if(position != RecyclerView.NO_POSITION) {

                    OptionSelectDialog dialog = (OptionSelectDialog)holder.adapter.fragment;
                    // Kind 3 makes selectOption read the put list at this same position.
                    dialog.selectOption(position, 3);
                }
            }
            break;
        }
    }
}
