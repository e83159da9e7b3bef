/*
 * Drives eight different RecyclerView lists from one adapter class. The constructor overload a
 * caller picks fixes kind. kind then decides which fragment list is counted, which row layout and
 * holder are created, and how each row is filled. getItemCount, onCreateViewHolder and
 * onBindViewHolder each switch on kind and cast fragment to the matching screen, so the three
 * switches must stay in step. Kinds 0 to 6 are listed and every other value falls to the status
 * panel's order list. The adapter keeps no rows of its own: each count and each bound item is read
 * from lists held by the owning fragment at that moment. Several holders receive the adapter
 * itself and reach the fragment back through it.
 */
package app.ui.listener;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.banking.ui.BankingRequestViewHolder;
import app.config.Notice;
import app.dialog.CodeSelectDialog;
import app.dialog.ItemViewHolder;
import app.dialog.OptionSelectDialog;
import app.dialog.OptionViewHolder;
import app.dialog.StrikeTotals;
import app.format.ValueFormatter;
import app.seldarex.ui.HogaPanel;
import app.seldarex.ui.HogaRowHolder;
import app.seldarex.ui.OrderColumnHolder;
import app.seldarex.ui.StatusPanel;
import app.trade.order.Order;
import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;

import com.brilaria.daolmini.R;
import com.brilaria.ui.EachDayProfitFragment;
import com.brilaria.ui.NoticeListFragment;
import com.brilaria.ui.TradingHistoryFragment;
import com.brilaria.ui.banking.BankingHistoryFragment;

import app.recycler.BaseViewHolder;
import app.recycler.ListRefresher;

import history.BankingHistoryItem;
import history.EachDayProfitItem;
import history.OrderHistoryItem;

import app.orderbook.OrderBook;
import app.orderbook.OrderBookRow;
import app.orderbook.SpeedLevel;

import trade.data.CodeMarketPair;
import trade.data.Market;
import trade.data.OptionCode;
import trade.data.OrderSide;
import trade.data.ProductType;

import config.AppConfig;

public final class RecordListAdapter extends ListRefresher {
    /**
     * Owning screen or dialog whose lists supply the rows. It is stored as a plain Fragment and
     * cast back according to kind wherever it is used, so it must be the type that kind names.
     */
    public final Fragment fragment;
    /**
     * Taken from the owning fragment once at construction and reused for every row inflated in
     * onCreateViewHolder.
     */
    public final LayoutInflater inflater;
    /**
     * Selects the mode: 0 daily profit, 1 notices, 2 trading history, 3 banking history, 4 code
     * selection, 5 option selection, 6 order book panel, and anything else the status panel
     * orders. Each constructor sets it together with fragment, so changing it afterwards would
     * make the casts fail.
     */
    public int kind;

    /**
     * Each single-argument constructor sets kind from its parameter type, so the overload chosen
     * at the call site determines the behaviour of the whole adapter.
     */
    public RecordListAdapter(EachDayProfitFragment fragment) {
        this.kind = 0;
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    /**
     * The int overloads discard their argument and delegate, giving the same adapter as the
     * single-argument form.
     */
    public RecordListAdapter(EachDayProfitFragment fragment, int ignored) {
        this(fragment);
    }

    public RecordListAdapter(NoticeListFragment fragment) {
        this.kind = 1;
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    public RecordListAdapter(NoticeListFragment fragment, int ignored) {
        this(fragment);
    }

    public RecordListAdapter(TradingHistoryFragment fragment) {
        this.kind = 2;
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    public RecordListAdapter(TradingHistoryFragment fragment, int ignored) {
        this(fragment);
    }

    public RecordListAdapter(BankingHistoryFragment fragment) {
        this.kind = 3;
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    public RecordListAdapter(BankingHistoryFragment fragment, int ignored) {
        this(fragment);
    }

    public RecordListAdapter(CodeSelectDialog fragment) {
        this.kind = 4;
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    public RecordListAdapter(CodeSelectDialog fragment, int ignored) {
        this(fragment);
    }

    public RecordListAdapter(OptionSelectDialog fragment) {
        this.kind = 5;
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    public RecordListAdapter(OptionSelectDialog fragment, int ignored) {
        this(fragment);
    }

    /**
     * The order book panel goes into the same Fragment field as the other screens, so it is cast
     * back to HogaPanel in every kind 6 branch.
     */
    public RecordListAdapter(HogaPanel panel) {
        this.kind = 6;
        this.fragment = panel;
        this.inflater = panel.getLayoutInflater();
    }

    public RecordListAdapter(HogaPanel panel, int ignored) {
        this(panel);
    }

    public RecordListAdapter(StatusPanel fragment) {
        this.kind = 7;
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    public RecordListAdapter(StatusPanel fragment, int ignored) {
        this(fragment);
    }

    //
    // RecyclerView.Adapter
    //
    @Override
    public final int getItemCount() {
        // Counts are read from the fragment's list on every call rather than cached, so the
        // reported size follows whatever the fragment currently holds.
        switch (kind) {
            case 0:  // 일자별 수익
                return ((EachDayProfitFragment)fragment).profitData.size();

            case 1: {  // Notice
                NoticeListFragment fragment = (NoticeListFragment)this.fragment;
                int count = fragment.noticeList.size();
                return count;
            }

            case 2: {  // 체결 주문
                TradingHistoryFragment fragment = (TradingHistoryFragment)this.fragment;
                return fragment.historyModel.size();
            }

            case 3: {  // BankingHistory
                BankingHistoryFragment fragment = (BankingHistoryFragment)this.fragment;
                return fragment.historyModel.size();
            }

            case 4: {
                CodeSelectDialog fragment = (CodeSelectDialog)this.fragment;
                return fragment.codes.size();
            }

            case 5: {
                OptionSelectDialog fragment = (OptionSelectDialog)this.fragment;
                // Only the call options list is counted; put figures are reached per row through a
                // totals map keyed by the call option's expiry text.
                return fragment.callOptions.size();
            }

            case 6: {
                HogaPanel fragment = (HogaPanel)this.fragment;
                return fragment.visibleRows.size();
            }
        }

        // Any kind not listed above, including 7, is treated as the status panel's order list.
        StatusPanel fragment = (StatusPanel)this.fragment;
        return fragment.orders.size();
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each branch casts the holder to the type onCreateViewHolder built for the same kind; a
        // mismatch between the two switches would throw ClassCastException here.
        switch (kind) {
            case 0: {  // 일자별 수익
                ProfitRowHolder viewHolder = (ProfitRowHolder)holder;
                EachDayProfitFragment fragment = (EachDayProfitFragment)this.fragment;

                EachDayProfitItem data = fragment.profitData.get(position);
                viewHolder.dateText.setText(data.date);
                // Both profit figures are handed to ValueFormatter.applySignedColor together with
                // their view and the raw value.
                ValueFormatter.applySignedColor(viewHolder.totalProfitText, data.profit);
                ValueFormatter.applySignedColor(viewHolder.realProfitText, data.realProfit);
                // The fee is always shown without a sign: formatted output such as "-1500" loses
                // its leading minus and becomes "1500", while "1500" is left as is.
                String fee = ValueFormatter.formatLong(data.fee);
                if (fee.startsWith("-")) {
                    fee = fee.substring(1);
                }
                viewHolder.feeText.setText(fee);

                break;
            }

            case 1: {  // Notice
                NoticeViewHolder viewHolder = (NoticeViewHolder)holder;
                NoticeListFragment fragment = (NoticeListFragment)this.fragment;

                Notice notice = fragment.noticeList.get(position);
                viewHolder.dateView.setText(notice.date);
                viewHolder.timeView.setText(notice.time);
                viewHolder.titleView.setText(notice.title);

                int color = Color.RED;
                // Type 1 notices are black and every other type is red.
                if (notice.type == 1) {
                    color = Color.BLACK;
                }
                viewHolder.titleView.setTextColor(color);

                // The click listener is reattached on each bind. The selected state compares by
                // identity with the fragment's selectedNotice, read through the holder's adapter.
                viewHolder.itemView.setOnClickListener(viewHolder.clickListener);
                viewHolder.itemView.setSelected(
                        ((NoticeListFragment)viewHolder.adapter.fragment).selectedNotice == notice);
                break;
            }

            case 2: {  // 체결 주문
                OrderRecordViewHolder viewHolder = (OrderRecordViewHolder) holder;
                TradingHistoryFragment fragment = (TradingHistoryFragment) this.fragment;
                OrderHistoryItem model = fragment.historyModel.get(position);
                viewHolder.timeView.setText(model.time);
                viewHolder.codeView.setText(model.code);
                viewHolder.stockView.setText(model.stock);
                viewHolder.positionTypeView.setText(model.side.label);
                viewHolder.stateView.setText(model.state);
                // Sell orders are blue and every other side is red, for both the side text and the
                // state text.
                int color = model.side == OrderSide.POS_SELL ? Color.BLUE : Color.RED;
                viewHolder.positionTypeView.setTextColor(color);
                viewHolder.stateView.setTextColor(color);
                viewHolder.priceTypeView.setText(model.priceType);
                viewHolder.orderCountView.setText(model.orderCount);
                String numberText = String.valueOf(model.contractCount);
                viewHolder.contractCountView.setText(numberText);
                viewHolder.orderPriceView.setText(model.orderPrice);
                viewHolder.contractPriceView.setText(model.contractPrice);

                ValueFormatter.applySignedColor(viewHolder.profitLossView, model.profitLoss);
                ValueFormatter.applySignedColor(viewHolder.totalProfitLossView, model.totalProfitLoss);

                // Unlike the daily profit row, the fee here keeps any minus sign.
                String fee = ValueFormatter.formatLong(model.fee);
                viewHolder.feeView.setText(fee);

                String originalNumberText = "";
                // With leverage enabled the column shows the sub-account as "1:" followed by its
                // value, so sub-account 3 gives "1:3". Otherwise it shows the original order
                // number, or stays blank when that number is 0.
                if (AppConfig.isLeverageEnabled()) {
                    originalNumberText = "1:" + model.subAccount;
                } else {
                    if (model.originalNumber != 0) {
                        originalNumberText = String.valueOf(model.originalNumber);
                    }
                }

                viewHolder.originalOrderNumberView.setText(originalNumberText);
                viewHolder.actorView.setText(model.actor);
                break;
            }

            case 3: {  // 이체내역
                BankingRequestViewHolder viewHolder = (BankingRequestViewHolder)holder;
                BankingHistoryFragment fragment = (BankingHistoryFragment)this.fragment;

                // The record is bound by position from the fragment's historyModel, and its six
                // text fields are copied without formatting.
                BankingHistoryItem record = fragment.historyModel.get(position);

                viewHolder.bankingTypeView.setText(record.bankingType);
                viewHolder.requestTimeView.setText(record.requestTime);
                viewHolder.requestAmountView.setText(record.requestAmount);
                viewHolder.allowTimeView.setText(record.allowTime);
                viewHolder.allowAmountView.setText(record.allowAmount);
                viewHolder.memoView.setText(record.memo);

                int color = Color.RED;
                // Only a banking type equal to this exact label turns the type and both amounts
                // blue; every other type is red.
                if (record.bankingType.equals("출금")) {   // 출금
                    color = Color.BLUE;
                }

                viewHolder.bankingTypeView.setTextColor(color);
                viewHolder.requestAmountView.setTextColor(color);
                viewHolder.allowAmountView.setTextColor(color);
                break;
            }

            case 4: {
                ItemViewHolder viewHolder = (ItemViewHolder)holder;
                CodeSelectDialog fragment = (CodeSelectDialog)this.fragment;

                // Visibility starts as VISIBLE and is applied after both branches, so a recycled
                // row that last showed an option entry gets its detail line back.
                int visibility = View.VISIBLE;
                CodeMarketPair codePair = fragment.codes.get(position);

                TextView nameView = viewHolder.nameView;
                TextView detailView = viewHolder.detailView;

                // Option products collapse to a single centred label with the detail line hidden,
                // and the MARKET_EUREX market gets a different label.
                if (codePair.code.productType == ProductType.PRODUCT_OPTIONS) {
                    visibility = View.GONE;
                    String name = "옵션";
                    if (codePair.market == Market.MARKET_EUREX) {
                        name = "옵션 / 야";
                    }

                    nameView.setGravity(Gravity.CENTER);
                    nameView.setText(name);
                } else {
                    // Other products show their display name aligned bottom-centre, with the code
                    // and tick text in the visible detail line.
                    String name = codePair.displayName();
                    String detail = codePair.codeAndTicks();

                    nameView.setGravity(Gravity.CENTER|Gravity.BOTTOM);
                    nameView.setText(name);
                    detailView.setText(detail);
                }

                detailView.setVisibility(visibility);

                fragment = (CodeSelectDialog)viewHolder.listener.fragment;
                // The selected index gets selectedDrawable and every other row unselectedDrawable.
                Drawable drawable = position == fragment.selectedIndex ?
                        fragment.selectedDrawable : fragment.unselectedDrawable;
                viewHolder.itemView.setBackground(drawable);
                break;
            }

            case 5: {
                OptionViewHolder viewHolder = (OptionViewHolder)holder;
                OptionSelectDialog fragment = (OptionSelectDialog)this.fragment;

                // Both totals maps are keyed by the call option's expiry text, which is also what
                // the price cell shows. A missing entry leaves that cell empty instead of failing.
                OptionCode callOption = fragment.callOptions.get(position);
                StrikeTotals callTotal =
                        fragment.callTotals.get(callOption.expiryText);
                StrikeTotals putTotal =
                        fragment.putTotals.get(callOption.expiryText);

                viewHolder.priceView.setText(callOption.expiryText);

                // A present total shows volume followed by open interest in parentheses, so volume
                // 120 with open interest 45 gives "120(45)".
                if (callTotal != null) {
                    viewHolder.callView.setText(
                            callTotal.volume + "(" + callTotal.openInterest + ")");
                } else {
                    viewHolder.callView.setText("");
                }

                if (putTotal != null) {
                    viewHolder.putView.setText(
                            putTotal.volume + "(" + putTotal.openInterest + ")");
                } else {
                    viewHolder.putView.setText("");
                }

                fragment = (OptionSelectDialog)viewHolder.adapter.fragment;

                Drawable putIcon, priceIcon, callIcon;
                // A row is highlighted only when selectedOption is non-null and its position
                // matches. When optionsKind is not 2, the price and put cells take selectIcon
                // while the call cell keeps callIcon. When optionsKind is 2, the price and call
                // cells take selectIcon while the put cell keeps putIcon. Unselected rows get all
                // three default icons, which also clears a highlight left on a recycled row.
                if (fragment.selectedOption != null && position == fragment.selectedPosition) {
                    if (fragment.optionsKind != 2) {
                        callIcon = fragment.callIcon;
                        priceIcon = fragment.selectIcon;
                        putIcon = priceIcon;
                    } else {
                        priceIcon = fragment.selectIcon;
                        putIcon = fragment.putIcon;

                        callIcon = priceIcon;
                    }
                } else {
                    callIcon = fragment.callIcon;
                    priceIcon = fragment.priceIcon;
                    putIcon = fragment.putIcon;
                }

                viewHolder.callView.setBackground(callIcon);
                viewHolder.priceView.setBackground(priceIcon);
                viewHolder.putView.setBackground(putIcon);
                break;
            }

            case 6: {
                HogaRowHolder viewHolder = (HogaRowHolder)holder;
                HogaPanel fragment = (HogaPanel)viewHolder.owner.fragment;
                // Panel rows are a window on the order book. position is relative to the window
                // and index is absolute: position 3 with firstVisibleIndex 10 gives index 13, and
                // index is what every OrderBook index below is compared with. The row itself is
                // taken from visibleRows by position.
                final int index = position + fragment.firstVisibleIndex;
                OrderBookRow row = ((HogaPanel)this.fragment).visibleRows.get(position);

                viewHolder.columnText.setText(row.price);

                // The current index takes priority over junilIndex. Other rows from highIndex to
                // lowIndex inclusive get upRangeColor when index is below junilIndex, and
                // downRangeColor otherwise. For example, with high 0, junil 20 and low 40, index 5
                // is up, 30 is down and 45 keeps defaultColor.
                int viewColor = fragment.defaultColor;
                OrderBook marketData = fragment.market;
                if (index == marketData.currentIndex) {      // 현재가
                    viewColor = fragment.currentColor;
                } else if (index == marketData.junilIndex) {
                    viewColor = fragment.junilColor;
                } else if (index >= marketData.highIndex && index <= marketData.lowIndex) {
                    viewColor = index < marketData.junilIndex ? fragment.upRangeColor :
                            fragment.downRangeColor;
                }

                viewHolder.columnText.setBackgroundColor(viewColor);

                TextView stateView = viewHolder.stateText;
                // At most one state label is shown, tested in the order high, low, si. Any other
                // row clears the text, so a recycled row drops its old label.
                if (index == marketData.highIndex) {           // 상한가
                    stateView.setText(fragment.getString(R.string.high));
                    stateView.setTextColor(Color.RED);
                } else if (index == marketData.lowIndex) {    // 하한가
                    stateView.setText(fragment.getString(R.string.low));
                    stateView.setTextColor(Color.BLUE);
                } else if (index == marketData.siIndex) {      // 시가
                    stateView.setText(fragment.getString(R.string.si));
                    stateView.setTextColor(Color.GREEN);
                } else {
                    stateView.setText("");
                }

                ImageView sellContracted = viewHolder.sellContractedIcon;
                ImageView buyContracted = viewHolder.buyContractedIcon;

                // The contracted marker appears only on the row whose index equals the book's
                // selectedIndex, with -1 meaning nothing is selected. On that row the selected
                // detail's side picks the sell or buy icon, and any other side hides both.
                int markIndex = marketData.selectedIndex;
                OrderSide pos = OrderSide.POS_BUY;

                if (markIndex == -1 || markIndex != index) {
                    sellContracted.setVisibility(View.GONE);
                    buyContracted.setVisibility(View.GONE);
                } else {
                    pos = marketData.selectedDetail.positionType;
                    if (pos == OrderSide.POS_SELL) {
                        sellContracted.setVisibility(View.VISIBLE);
                        buyContracted.setVisibility(View.GONE);
                    } else if (pos == OrderSide.POS_BUY) {
                        sellContracted.setVisibility(View.GONE);
                        buyContracted.setVisibility(View.VISIBLE);
                    } else {
                        buyContracted.setVisibility(View.GONE);
                        sellContracted.setVisibility(View.GONE);
                    }
                }

                // volume and remain start from the book row and may be raised below by the user's
                // own orders at this price.
                int volume = row.volume;
                int remain = row.remainVolume;

                int userVolume = 0;
                int userRemain = 0;
                // The user's orders at this price come from the speed level for the index. With no
                // level, or an empty one, volume and remain stay as the row gives them and both
                // user figures stay 0.
                SpeedLevel level = marketData.levels.get(index);
                if (level == null || level.count() <= 0) {
                    // 거래량 등이 표시되지 않았거나 비어 있음
                } else {
                    // The user's count is taken only when the row already has volume. Their
                    // outstanding remain is the sum of volumeRemain over the level's orders.
                    if (volume > 0) {
                        userVolume = level.count();
                    }

                    for (OrderOutstanding outstanding : level.orders) {
                        userRemain += outstanding.volumeRemain;
                    }

                    // With adjusted volume on, level.update() runs before extraCount and
                    // extraRemain are read. The extra count is added only to a positive volume,
                    // while the extra remain is always added.
                    if (AppConfig.adjustedVolumeEnabled) {
                        level.update();
                        if (volume > 0) {
                            volume += level.extraCount;
                        }

                        remain += level.extraRemain;
                    } else {
                        // Otherwise the level count is added only when the row volume is positive
                        // but below it: volume 2 with count 5 shows 7, while volume 8 with count 5
                        // stays 8.
                        if (volume > 0 && volume < level.count()) {
                            volume += level.count();
                        }
                    }
                }

                OrderSide side = row.side;

                TextView sellCountText = viewHolder.sellCountText;
                TextView sellRemainText = viewHolder.sellRemainText;
                TextView buyCountText = viewHolder.buyCountText;
                TextView buyRemainText = viewHolder.buyRemainText;
                View leftView = viewHolder.leftChartColumn;
                View rightView = viewHolder.rightChartColumn;

                // Each side branch fills its own cells and blanks and whitens the opposite ones,
                // so a recycled row never keeps the other side's numbers or colours.
                if (side == OrderSide.POS_SELL) {
                    CharSequence sellCount;
                    // A zero volume with no user count leaves the cell blank, whereas remain is
                    // printed unconditionally and can show 0.
                    if (userVolume <= 0) {
                        if (volume != 0) {
                            sellCount = String.valueOf(volume);
                            sellCountText.setText(sellCount);
                        } else {
                            sellCountText.setText("");
                        }
                    } else {
                        // On the sell side the user figure, bold and blue inside parentheses,
                        // comes before the total: user 3 with volume 12 gives "(3)  12".
                        SpannableStringBuilder userText =
                                new SpannableStringBuilder();
                        userText.append(String.valueOf(userVolume));
                        userText.setSpan(new ForegroundColorSpan(Color.BLUE),
                                0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userText.setSpan(new StyleSpan(Typeface.BOLD),
                                0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableStringBuilder text = new SpannableStringBuilder();
                        text.append("(");
                        text.append(userText);
                        text.append(")  ");
                        text.append(String.valueOf(volume));

                        sellCount = text;
                        sellCountText.setText(sellCount);
                    }

                    CharSequence sellUserText = null;
                    if (userRemain > 0) {
                        SpannableStringBuilder userText =
                                new SpannableStringBuilder();
                        userText.append(String.valueOf(userRemain));
                        userText.setSpan(new ForegroundColorSpan(Color.BLUE),
                                0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userText.setSpan(new StyleSpan(Typeface.BOLD),
                                0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableStringBuilder buildString = new SpannableStringBuilder();
                        buildString.append("(");
                        buildString.append(userText);
                        buildString.append(")  ");
                        buildString.append(String.valueOf(remain));

                        sellUserText = buildString;
                        sellRemainText.setText(sellUserText);
                    } else {
                        sellRemainText.setText(String.valueOf(remain));
                    }

                    // 판 가격의 Volume 그래프 표시
                    leftView.setVisibility(View.VISIBLE);
                    rightView.setVisibility(View.INVISIBLE);

                    sellRemainText.setBackgroundColor(fragment.sellingColor);
                    sellCountText.setBackgroundColor(fragment.sellingColor);
                    buyCountText.setText("");
                    buyRemainText.setText("");
                    buyCountText.setBackgroundColor(fragment.whiteColor);
                    buyRemainText.setBackgroundColor(fragment.whiteColor);
                } else if (side == OrderSide.POS_BUY) {
                    // 산가격의 Volume 그래프 표시
                    rightView.setVisibility(View.VISIBLE);

                    // The buy side mirrors the sell side but puts the total first and the user
                    // figure after it in bold red, as in "12  (3)".
                    if (userVolume <= 0) {
                        if (volume != 0) {
                            buyCountText.setText(String.valueOf(volume));
                        } else {
                            buyCountText.setText("");
                        }
                    } else {
                        SpannableStringBuilder userText =
                                new SpannableStringBuilder();
                        userText.append(String.valueOf(userVolume));
                        userText.setSpan(new ForegroundColorSpan(Color.RED),
                                0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userText.setSpan(new StyleSpan(Typeface.BOLD),
                                0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableStringBuilder text = new SpannableStringBuilder();
                        text.append(String.valueOf(volume));
                        text.append("  (");
                        text.append(userText);
                        text.append(")");

                        buyCountText.setText(text);
                    }

                    if (userRemain > 0) {
                        SpannableStringBuilder userText =
                                new SpannableStringBuilder();
                        userText.append(String.valueOf(userRemain));
                        userText.setSpan(new ForegroundColorSpan(Color.RED),
                                0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userText.setSpan(new StyleSpan(Typeface.BOLD),
                                0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableStringBuilder text = new SpannableStringBuilder();
                        text.append(String.valueOf(remain));
                        text.append("  (");
                        text.append(userText);
                        text.append(")");

                        buyRemainText.setText(text);
                    } else {
                        buyRemainText.setText(String.valueOf(remain));
                    }

                    sellRemainText.setBackgroundColor(fragment.whiteColor);
                    sellCountText.setBackgroundColor(fragment.whiteColor);

                    sellCountText.setText("");
                    sellRemainText.setText("");

                    leftView.setVisibility(View.INVISIBLE);
                    buyCountText.setBackgroundColor(fragment.buyingColor);
                    buyRemainText.setBackgroundColor(fragment.buyingColor);
                } else {
                    sellCountText.setText("");
                    sellRemainText.setText("");
                    buyCountText.setText("");
                    buyRemainText.setText("");

                    if (index > marketData.topIndex && index < marketData.bottomIndex) {
                        // 판 가격과 살 가격의 빈 칸
                        leftView.setVisibility(View.INVISIBLE);
                        rightView.setVisibility(View.INVISIBLE);

                        sellCountText.setBackgroundColor(fragment.grayColor);
                        sellRemainText.setBackgroundColor(fragment.grayColor);
                        buyCountText.setBackgroundColor(fragment.grayColor);
                        buyRemainText.setBackgroundColor(fragment.grayColor);
                    } else if (marketData.topIndex == -1 || index > marketData.topIndex) {
                        if (marketData.bottomIndex != -1 && index >= marketData.bottomIndex) {
                            // 살 가격과 하한가
                            leftView.setVisibility(View.INVISIBLE);
                            rightView.setVisibility(View.VISIBLE);

                            sellCountText.setBackgroundColor(fragment.whiteColor);
                            sellRemainText.setBackgroundColor(fragment.whiteColor);
                            buyCountText.setBackgroundColor(fragment.grayColor);
                            buyRemainText.setBackgroundColor(fragment.grayColor);
                        } else {
                            leftView.setVisibility(View.INVISIBLE);
                            rightView.setVisibility(View.INVISIBLE);

                            sellCountText.setBackgroundColor(fragment.grayColor);
                            sellRemainText.setBackgroundColor(fragment.grayColor);
                            buyCountText.setBackgroundColor(fragment.grayColor);
                            buyRemainText.setBackgroundColor(fragment.grayColor);
                        }
                    } else {
                        // 판 가격과 상한가
                        leftView.setVisibility(View.VISIBLE);
                        rightView.setVisibility(View.INVISIBLE);

                        sellCountText.setBackgroundColor(fragment.grayColor);
                        sellRemainText.setBackgroundColor(fragment.grayColor);
                        buyCountText.setBackgroundColor(fragment.whiteColor);
                        buyRemainText.setBackgroundColor(fragment.whiteColor);
                    }
                }

                break;
            }

            default: {
                OrderColumnHolder viewHolder = (OrderColumnHolder)holder;
                // Styling fields come from the fragment reached through the holder's adapter,
                // while the order itself comes from this adapter's own fragment.
                StatusPanel fragment = (StatusPanel)viewHolder.adapter.fragment;

                Order order = ((StatusPanel)this.fragment).orders.get(position);
                // Order kind 1 is cast to OrderDetail and any other kind to OrderOutstanding, so
                // the list must pair each order's kind with its class.
                if (order.kind == 1) {  // 체결 주문
                    viewHolder.itemView.setBackground(fragment.contractedBackground);

                    OrderDetail detail = (OrderDetail)order;
                    // A filled order's action button follows its valid flag, whereas an
                    // outstanding order's cancel button is always enabled. The realtime state cell
                    // is set from detail.time here and blanked for outstanding orders.
                    viewHolder.actionText.setEnabled(detail.valid);
                    viewHolder.actionText.setText(R.string.liquidation);
                    viewHolder.typeText.setText(R.string.contract);
                    viewHolder.stockText.setText(detail.code.korName);
                    viewHolder.priceText.setText(detail.price);

                    viewHolder.positionTypeText.setText(detail.positionType.label);
                    viewHolder.positionTypeText.setTextColor(
                            detail.positionType == OrderSide.POS_SELL ?
                                    Color.BLUE : Color.RED);

                    ValueFormatter.applySignedColor(viewHolder.realtimeStateText, detail.time);
                    viewHolder.countsText.setText(String.valueOf(detail.volume));
                } else {    // 미체결 주문
                    viewHolder.itemView.setBackground(fragment.outstandingBackground);

                    OrderOutstanding outstanding = (OrderOutstanding)order;
                    viewHolder.actionText.setEnabled(true);
                    viewHolder.actionText.setText(R.string.cancel);
                    viewHolder.typeText.setText(R.string.not_contract);
                    viewHolder.stockText.setText(
                            outstanding.code.korName);
                    viewHolder.priceText.setText(outstanding.price);

                    viewHolder.positionTypeText.setText(outstanding.positionType.label);
                    viewHolder.positionTypeText.setTextColor(
                            outstanding.positionType == OrderSide.POS_SELL ?
                                    Color.BLUE : Color.RED);

                    viewHolder.realtimeStateText.setText("");
                    viewHolder.countsText.setText(String.valueOf(outstanding.volume));
                }

                break;
            }
        }
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(RecyclerView recyclerView, int viewType) {
        // viewType is ignored, so every row of one adapter uses the same layout. The layout and
        // holder chosen per kind must match the casts in onBindViewHolder.
        switch (kind) {
            case 0: {
                View view = inflater.inflate(R.layout.row_eachday_profit, recyclerView, false);
                return new ProfitRowHolder(view);
            }

            // Holders constructed with this adapter reach the owning fragment back through it
            // while binding.
            case 1: {
                View view = inflater.inflate(R.layout.row_notice_list, recyclerView, false);
                return new NoticeViewHolder(this, view);
            }
            
            case 2: {
                View view = inflater.inflate(R.layout.row_trading_history, recyclerView, false);
                return new OrderRecordViewHolder(view);
            }

            case 3: {
                View view = inflater.inflate(R.layout.row_banking_history, recyclerView, false);
                return new BankingRequestViewHolder(view);
            }

            case 4: {
                View view = inflater.inflate(R.layout.row_select_code, recyclerView, false);
                return new ItemViewHolder(this, view);
            }

            case 5: {
                View view = inflater.inflate(R.layout.row_select_option, recyclerView, false);
                return new OptionViewHolder(this, view);
            }

            case 6: {
                View view = inflater.inflate(R.layout.row_speed_hoga, recyclerView, false);
                return new HogaRowHolder(this, view);
            }
        }

        // Kind 7 and any unlisted value inflate the status row, matching the default branches of
        // the other two methods.
        View view = inflater.inflate(R.layout.row_speed_state, recyclerView, false);
        return new OrderColumnHolder(this, view);
    }
}
