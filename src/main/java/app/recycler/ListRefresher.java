package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base of the app's lists: holders are created with the RecyclerView as parent, and
 * refresh() redraws the whole list after its data was replaced.
 */
public abstract class ListRefresher extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Subclasses create their holders here. The final override below sends every creation to this
     * method.
     */
    public abstract BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType);

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A RecyclerView only ever passes itself as the parent.
        return onCreateViewHolder((RecyclerView) parent, viewType);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so use this after the whole data set has
     * been replaced.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }
}
