/*
 * Binds an order-book price ladder into a RecyclerView, where each visible row shows a price, a
 * background color for where it sits relative to the book's marked indices, a high/low/si label,
 * buy or sell icons for the selected level, and count and remaining-volume cells. All state is
 * read from the owning SeldaRexPage: visibleRows is the window given to the list,
 * firstVisibleIndex maps a list position back to the absolute index the orderBook uses, and the
 * page supplies colors and strings. Counts come from the row and are merged with the pending
 * orders held in orderBook.levels for that index.
 */
package app.seldarex.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;

import app.recycler.ListRefresher;
import app.recycler.BaseViewHolder;

import trade.data.OrderSide;
import config.AppConfig;

public final class SeldaRexAdapter extends ListRefresher {

    public final SeldaRexPage fragment;
    public final LayoutInflater inflater;

    public SeldaRexAdapter(SeldaRexPage fragment) {
        this.fragment = fragment;
        // The inflater is taken once from the page when the adapter is built and is reused for
        // every row.
        this.inflater = fragment.getLayoutInflater();
    }

    public int chartWidth = 0, countWidth = 0, columnWidth = 0, remainingWidth;

    @Override
    public BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
        // There is one view type, so every row inflates the same layout, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        View itemView = inflater.inflate(R.layout.row_speed_order, parent, false);
        return new ChartRowHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        ChartRowHolder holder = (ChartRowHolder) viewHolder;
        // The row is read with the list-relative position before the offset is added, because
        // visibleRows holds only the current window.
        var row = fragment.visibleRows.get(position);
        // From here on position is the absolute index, so it can be compared with the orderBook
        // indices and used as the key into orderBook.levels.
        position += fragment.firstVisibleIndex;
        holder.columnText.setText(row.price);

        // Precedence is current, then junil, then the high-to-low range, then default. The range
        // test needs highIndex <= lowIndex. With high 10, low 20 and junil 15, row 12 gets
        // upRangeColor, row 18 gets downRangeColor and row 15 gets ofJunilColor.
        int bg;
        if (position == fragment.orderBook.currentIndex) {
            bg = fragment.currentColor;
        } else if (position == fragment.orderBook.junilIndex) {
            bg = fragment.ofJunilColor;
        } else if (position >= fragment.orderBook.highIndex && position <= fragment.orderBook.lowIndex) {
            if (position < fragment.orderBook.junilIndex) {
                bg = fragment.upRangeColor;
            } else {
                bg = fragment.downRangeColor;
            }
        } else {
            bg = fragment.defaultColor;
        }
        holder.columnText.setBackgroundColor(bg);

        // If two marked indices coincide, the first match wins, so high beats low and low beats
        // si. The label is cleared otherwise because holders are recycled.
        if (position == fragment.orderBook.highIndex) {
            holder.stateText.setText(fragment.getString(R.string.high));
            holder.stateText.setTextColor(Color.RED);
        } else if (position == fragment.orderBook.lowIndex) {
            holder.stateText.setText(fragment.getString(R.string.low));
            holder.stateText.setTextColor(Color.BLUE);
        } else if (position == fragment.orderBook.siIndex) {
            holder.stateText.setText(fragment.getString(R.string.si));
            holder.stateText.setTextColor(Color.GREEN);
        } else {
            holder.stateText.setText("");
        }

        var contractedIndex = fragment.orderBook.selectedIndex;
        // Every branch sets both icons, so a recycled holder never keeps an icon from its earlier
        // row. A positionType that is neither side hides both.
        if (contractedIndex != -1 && contractedIndex == position) {
            var tag = fragment.orderBook.selectedDetail.positionType;
            if (tag == OrderSide.POS_SELL) {
                holder.sellContractedIcon.setVisibility(View.VISIBLE);
                holder.buyContractedIcon.setVisibility(View.GONE);
            } else if (tag == OrderSide.POS_BUY) {
                holder.sellContractedIcon.setVisibility(View.GONE);
                holder.buyContractedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.sellContractedIcon.setVisibility(View.GONE);
                holder.buyContractedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.sellContractedIcon.setVisibility(View.GONE);
            holder.buyContractedIcon.setVisibility(View.GONE);
        }

        // bids and contracts start from the row. pendingCount is only shown when the row has
        // volume, while pendingVolume sums volumeRemain over every order at this level.
        int bids = row.volume, contracts = row.remainVolume, pendingVolume = 0, pendingCount = 0;
        // levels.get can return null for an index with no orders, and that case keeps the row's
        // own numbers.
        var speedLevel = fragment.orderBook.levels.get(position);
        if (speedLevel != null && speedLevel.count() > 0) {
            if (bids > 0) {
                pendingCount = speedLevel.count();
            }
            for (var ord : speedLevel.orders) {
                pendingVolume += ord.volumeRemain;
            }
            if (AppConfig.showRemaining) {
                // update() must run before extraCount and extraRemain are read, since those are
                // the level's recomputed totals.
                speedLevel.update();
                if (bids > 0) {
                    bids += speedLevel.extraCount;
                }
                contracts += speedLevel.extraRemain;
            } else {
                // Without showRemaining, bids is raised only when it is below the order count. For
                // example, bids 2 with 3 orders shows 5, while bids 5 with 3 orders stays 5.
                if (bids > 0 && bids < speedLevel.count()) {
                    bids += speedLevel.count();
                }
            }
        }
        OrderSide side = row.side;

        // For a sell row with pendingCount 3 and bids 7, the count cell reads "(3)  7" with the 3
        // in bold blue. Buy rows use red and the " (3) 7" spacing instead.
        if (side == OrderSide.POS_SELL) {
            if (pendingCount > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(String.valueOf(pendingCount));
                builder.setSpan(new ForegroundColorSpan(Color.BLUE), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder builder2 = new SpannableStringBuilder();
                builder2.append("(");
                builder2.append(builder);
                builder2.append(")  ");
                builder2.append(String.valueOf(bids));
                holder.countText.setText(builder2);
            } else {
                // A zero bid count leaves the cell empty, but the remaining cell always prints
                // contracts, even when it is 0.
                if (bids == 0)
                    holder.countText.setText("");
                else
                    holder.countText.setText(String.valueOf(bids));
            }
            if (pendingVolume > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(String.valueOf(pendingVolume));
                builder.setSpan(new ForegroundColorSpan(Color.BLUE), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder builder2 = new SpannableStringBuilder();
                builder2.append("(");
                builder2.append(builder);
                builder2.append(")  ");
                builder2.append(String.valueOf(contracts));
                holder.remainingText.setText(builder2);
            } else {
                holder.remainingText.setText(String.valueOf(contracts));
            }
            holder.remainingText.setBackgroundColor(fragment.sellingColor);
            holder.countText.setBackgroundColor(fragment.sellingColor);
        } else if (side == OrderSide.POS_BUY) {
            if (pendingCount > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(String.valueOf(pendingCount));
                builder.setSpan(new ForegroundColorSpan(Color.RED), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder builder2 = new SpannableStringBuilder();
                builder2.append(" (");
                builder2.append(builder);
                builder2.append(") ");
                builder2.append(String.valueOf(bids));
                holder.countText.setText(builder2);
            } else {
                if (bids == 0)
                    holder.countText.setText("");
                else
                    holder.countText.setText(String.valueOf(bids));
            }
            if (pendingVolume > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(String.valueOf(pendingVolume));
                builder.setSpan(new ForegroundColorSpan(Color.RED), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableStringBuilder builder2 = new SpannableStringBuilder();
                builder2.append(" (");
                builder2.append(builder);
                builder2.append(") ");
                builder2.append(String.valueOf(contracts));
                holder.remainingText.setText(builder2);
            } else {
                holder.remainingText.setText(String.valueOf(contracts));
            }
            holder.countText.setBackgroundColor(fragment.buyingColor);
            holder.remainingText.setBackgroundColor(fragment.buyingColor);
        } else {
            holder.countText.setText("");
            holder.remainingText.setText("");
            holder.remainingText.setBackgroundColor(fragment.grayColor);
            holder.countText.setBackgroundColor(fragment.grayColor);
        }
    }

    @Override
    public int getItemCount() {
        // Only the visible window counts as adapter items. Scrolling the ladder changes
        // visibleRows and firstVisibleIndex rather than the item count of the whole book.
        return fragment.visibleRows.size();
    }
}
