package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common base of the row holders, so one adapter can create holders of several row types.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds nothing beyond the row view it hands to RecyclerView.ViewHolder.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
