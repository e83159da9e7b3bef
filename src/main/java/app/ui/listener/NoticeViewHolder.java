/*
 * Holds the date, time and title views of one notice row, found once when the holder is built,
 * along with the adapter that created it.
 */
package app.ui.listener;

import android.view.View;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;

public final class NoticeViewHolder extends BaseViewHolder {
    public final RecordListAdapter adapter;
    public final TextView dateView;
    public final NoticeRowClickListener clickListener;
    public final TextView timeView;
    public final TextView titleView;

    public NoticeViewHolder(RecordListAdapter recordListAdapter, View view) {
        super(view);
        // The click listener is created first and receives this holder itself rather than the row
        // view.
        this.clickListener = new NoticeRowClickListener(this);
        this.adapter = recordListAdapter;
        this.dateView = (TextView) view.findViewById(R.id.tv_column_date);
        this.timeView = (TextView) view.findViewById(R.id.tv_column_time);
        this.titleView = (TextView) view.findViewById(R.id.tv_column_title);
    }
}
