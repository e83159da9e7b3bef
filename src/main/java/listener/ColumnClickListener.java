package listener;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;

import app.dialog.MessageDialog;
import app.dialog.SeldaRexDialog;
import app.seldarex.ui.ChartRowHolder;
import app.seldarex.ui.HogaPanel;
import app.seldarex.ui.HogaRowHolder;
import app.seldarex.ui.OrderColumnHolder;
import app.seldarex.ui.StatusPanel;
import app.seldarex.ui.SeldaRexPage;
import app.trade.order.Order;
import config.FeatureFlags;

/**
 * Tap on a row of the speed-order lists. Kind 6 (order-book row of HogaPanel) opens the quick
 * order popup at that row's price; kind 7 (row of SeldaRexPage) selects the row's price for the
 * order; kind 8 (action cell of StatusPanel) liquidates the position or cancels the order of the
 * row, after a confirmation unless the confirmation popup is turned off.
 */
public final class ColumnClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.ViewHolder holder;

    /**
     * The holder type must match the kind. Kind 6 needs a HogaRowHolder, kind 7 a ChartRowHolder,
     * and any other kind an OrderColumnHolder, or onClick throws ClassCastException.
     */
    public ColumnClickListener(int kind, RecyclerView.ViewHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // NO_POSITION comes while the row is being removed or is not yet bound; the tap is then
        // dropped.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (kind == 6) {
            HogaPanel panel = (HogaPanel) ((HogaRowHolder) holder).owner.fragment;
            SeldaRexDialog dialog = new SeldaRexDialog();
            Bundle args = new Bundle();
            // The list shows a window of the book starting at firstVisibleIndex.
            args.putInt("DataListIndex", position + panel.firstVisibleIndex);
            dialog.setArguments(args);
            dialog.listener = panel;
            dialog.show(panel.getParentFragmentManager(), "SpeedOrderDialogFragment");
        } else if (kind == 7) {
            SeldaRexPage page = ((ChartRowHolder) holder).owner.fragment;
            // The list shows a window starting at firstVisibleIndex, so row 3 with an offset of 40
            // selects index 43.
            page.selectedRow = position + page.firstVisibleIndex;
            page.handler.sendEmptyMessage(13);
        } else {
            StatusPanel quote = (StatusPanel) ((OrderColumnHolder) holder).adapter.fragment;
            // The list of orders may have shrunk since the row was bound; a tap past its end does
            // nothing.
            if (position >= quote.orders.size()) {
                return;
            }
            Order item = quote.orders.get(position);
            // An item of kind 1 is liquidated; an item of any other kind is cancelled.
            boolean liquidation = item.kind == 1;
            // When this flag is set, the action runs at once with no confirmation popup.
            if (FeatureFlags.getBoolean("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {
                if (liquidation) {
                    quote.liquidateOrder(position);
                } else {
                    quote.cancelOrder(position);
                }
                return;
            }
            MessageDialog dialog = MessageDialog.create(
                    quote.getString(liquidation ? R.string.are_you_liquidate : R.string.are_you_cancel),
                    quote.getString(R.string.how_to_turn_off_popup), -1);
            // create may return null; then no dialog is shown and no action is taken.
            if (dialog != null) {
                // The row index goes back to StatusPanel.onResult through the dialog.
                dialog.defaultCount = position;
                dialog.listener = quote;
                dialog.show(quote.getParentFragmentManager(),
                        liquidation ? "LiquidationConfirmDialog" : "CancelConfirmDialog");
            }
        }
    }
}
