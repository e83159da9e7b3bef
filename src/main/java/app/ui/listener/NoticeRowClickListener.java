package app.ui.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.config.Notice;
import app.dialog.NoticeDialog;

import com.brilaria.ui.NoticeListFragment;

/**
 * Click on a notice-list row: the row's notice becomes
 * the list's selected one and opens in a NoticeDialog that reports back to the list fragment.
 */
public final class NoticeRowClickListener implements View.OnClickListener {
    public final NoticeViewHolder holder;

    public NoticeRowClickListener(NoticeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // NO_POSITION comes while the row is being removed or rebound, and such clicks are
        // ignored.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        NoticeListFragment fragment = (NoticeListFragment) holder.adapter.fragment;
        // The adapter position is used directly as the index, so noticeList must match the
        // adapter's items.
        Notice notice = fragment.noticeList.get(position);
        fragment.selectedNotice = notice;
        fragment.adapter.refresh();
        NoticeDialog dialog = NoticeDialog.newInstance(notice);
        // When newInstance gives null, nothing opens but the new selection stays.
        if (dialog != null) {
            dialog.listener = fragment;
            dialog.show(fragment.getParentFragmentManager(), "NoticeDialogFragment");
        }
    }
}
