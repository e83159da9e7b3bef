/*
 * Routes Android Handler messages to one of several screens or to a network task, choosing the
 * branch by the integer kind given at construction and casting the shared owner to the type that
 * branch expects. Within a branch, message.what picks the action. In most screen branches, what 21
 * takes in received data or refreshes state, and what 1 refreshes a list adapter; several 21
 * handlers post a 1 back to the owner's own handler. The speed-screen path rebuilds the shared
 * OrderBook price ladder for a newly selected product, fills the hoga panel labels and requests
 * the current book. It then drives the hoga and order pages with follow-up messages, some of them
 * delayed. handleMessage returns false from every branch.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.banking.ui.BankingRequestFragment;
import app.common.TimeConstants;
import config.OrderEventType;
import config.AppConfig;
import app.config.EnvSetting;
import app.config.Notice;
import app.dialog.NoticeDialog;
import app.format.ValueFormatter;
import app.notice.PushHandler;
import app.protocol.PacketBuilder;
import app.protocol.PacketReader;
import app.settings.EtcSettingsFragment;
import app.seldarex.ui.HogaPanel;
import app.seldarex.ui.StatusPanel;
import app.seldarex.ui.SeldaRexPage;
import app.trade.market.OrderSession;
import app.trade.market.ProductLoader;
import app.trade.net.SessionManager;
import app.trade.order.CountPair;
import app.trade.order.OrderEventInfo;
import app.ui.AppContext;
import app.ui.LooperThread;
import app.ui.listener.ServerErrorDismissListener;

import com.brilaria.daolmini.R;
import com.brilaria.ui.ClientEventFragment;
import com.brilaria.ui.EachDayProfitFragment;
import com.brilaria.ui.InvestingEventFragment;
import com.brilaria.ui.MainActivity;
import com.brilaria.ui.NoticeListFragment;
import com.brilaria.ui.TradingHistoryFragment;
import com.brilaria.ui.banking.BankingHistoryFragment;
import com.brilaria.ui.speed.SpeedMainFragment;

import event.ResultTuple;

import event.NoticeEvent;

import app.recycler.ListRefresher;

import logging.ErrorLogger;

import model.MessageKind;
import message.NoticeMessage;

import history.EachDayProfit;
import model.EventEntry;
import history.OrderHistory;
import history.BankingHistory;

import network.NetTask;
import app.task.NetTaskStatus;
import network.TaskCallback;

import app.orderbook.OrderBook;


import trade.data.CodeMarketPair;
import trade.data.ForeignFuturesCode;
import trade.data.Quote;
import trade.data.OrderSide;
import trade.data.ProductCode;
import trade.data.ProductCodeTable;
import trade.data.ProductType;

import view.AppValues;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.AbstractCollection;
import java.util.ArrayList;

/**
 * Handler.Callback whose behaviour is fixed per instance by kind; the owner object must be of the
 * class that kind's branch casts to.
 */
public final class MessageDispatcher implements Handler.Callback {
    // Selects which owner type the messages are dispatched to
    public int kind;
    /**
     * Receiver of every action in the chosen branch; a mismatched runtime type makes the cast in
     * that branch throw ClassCastException on the first message.
     */
    public final Object owner;

    /**
     * Stores both values as given with no check; any kind other than 1 to 14 reaches the default
     * branch, which treats the owner as a StatusPanel.
     */
    public MessageDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Shorthand for kind 1, the branch that serves a network task's own looper.
     */
    public MessageDispatcher(NetTask netTask) {
        this(1, netTask);
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (this.kind) {
            // Network task branch: -1 shuts the task's looper down, 0 sends a packet, 100 reports
            // a timeout to observers; other codes are ignored.
            case 1: {
                int what = message.what;
                NetTask netTask = (NetTask) this.owner;
                // Teardown clears the looper thread's handler field, asks the loop to quit once
                // already-due messages are handled, and then drops the task's reference so a later
                // teardown finds nothing to stop.
                if (what == -1) {
                    LooperThread looperThread = netTask.looper;
                    if (looperThread != null) {
                        looperThread.handler = null;
                        looperThread.quitSafely();
                    }
                    netTask.looper = null;
                } else if (what == 0) {
                    // Only a PacketBuilder payload is sent; any other obj, including null, is
                    // silently ignored.
                    Object obj = message.obj;
                    if (obj instanceof PacketBuilder) {
                        try {
                            netTask.send((PacketBuilder) obj);
                        } catch (Exception e) {
                            // A send failure does not propagate: it is logged, the task is flagged
                            // with sendFailed and its status set to the send-error value for other
                            // code to observe.
                            ErrorLogger.log(netTask, e);
                            netTask.sendFailed = true;
                            netTask.setStatus(NetTaskStatus.NET_TASK_SEND_PACKET_ERROR);
                        }
                    }
                } else if (what == 100) {
                    // The try wraps the whole loop, so an exception thrown by one observer's
                    // onTimeout skips every observer after it in the list.
                    try {
                        for (TaskCallback callback : (ArrayList<TaskCallback>) netTask.observers) {
                            callback.onTimeout(netTask);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(netTask, e);
                    }
                }
                return false;
            }
            case 2: {
                // Event-page branch: the packet starts with an item count; when it is positive,
                // two strings are skipped and a header HTML string follows, then one record per
                // item. The reads must follow the sender's exact field order, since a missing or
                // extra read shifts every later field.
                if (message.what == 21) {
                    ClientEventFragment clientEventFragment = (ClientEventFragment) this.owner;
                    Object obj = message.obj;
                    if (obj instanceof PacketReader) {
                        PacketReader packetReader = (PacketReader) obj;
                        int count = packetReader.readInt();
                        // Both parts start empty so that the final load still works when reading
                        // stops early.
                        String html = "";
                        String sectionHtml = "";
                        if (count > 0) {
                            try {
                                // These two leading strings are read only to advance past them.
                                packetReader.readString();
                                packetReader.readString();
                                html = packetReader.readString();
                                // Adds an empty paragraph as a spacer between the header HTML and
                                // the per-item lines.
                                html = html + "<p>&nbsp;</p>";
                                for (int i = 0; i < count; i++) {
                                    String code = packetReader.readString();
                                    // Two long fields of each record are consumed and discarded.
                                    packetReader.readLong();
                                    packetReader.readLong();
                                    String lastPrice = packetReader.readString();
                                    String entryTime = packetReader.readString();
                                    int enabled = packetReader.readInt();
                                    String statusText = packetReader.readString();
                                    int hasSection = packetReader.readInt();
                                    // Items are resolved through the shared product table by code;
                                    // a null or empty code skips the lookup.
                                    ProductCodeTable codeTable = ProductLoader.getInstance();
                                    ProductCode productCode;
                                    if (code != null && code.length() != 0) {
                                        productCode = (ProductCode) codeTable.allByCode.get(code);
                                    } else {
                                        productCode = null;
                                    }
                                    // A code the table lacks shows as it came and changes no row.
                                    String productName = productCode != null ? productCode.name : code;
                                    // The participation line is written only when both the last
                                    // entered price and the entry time are non-empty; all three
                                    // values are HTML-escaped before going into the markup.
                                    if (lastPrice.length() > 0 && entryTime.length() > 0) {
                                        html = html + String.format("<h3>고객님의 <span style=\"color: #ff0000;\"><strong>[%s]</strong></span> 마지막 응모가격은 <span style=\"color: #ff0000;\">%s</span> 으로 (%s)에 참여하였습니다.</h3>",
                                                TextUtils.htmlEncode(productName), TextUtils.htmlEncode(lastPrice), TextUtils.htmlEncode(entryTime));
                                    }
                                    // A non-zero flag means a result section follows inside the
                                    // same record: title, reference index, an entry count, that
                                    // many entry strings, then one trailing int.
                                    if (hasSection != 0) {
                                        ResultTuple eventSection = new ResultTuple();
                                        eventSection.title = packetReader.readString();
                                        eventSection.referenceIndex = packetReader.readString();
                                        int itemCount = packetReader.readInt();
                                        for (int j = 0; j < itemCount; j++) {
                                            // Each entry is a ';'-separated string that needs at
                                            // least four fields, and field 2 goes unused; for
                                            // example "u1;5;x;10:00" gives userId u1, enteredIndex
                                            // 5 and enteredTime 10:00.
                                            String[] split = packetReader.readString().split(";");
                                            EventEntry eventItem = new EventEntry();
                                            eventItem.userId = split[0];
                                            eventItem.enteredIndex = split[1];
                                            eventItem.enteredTime = split[3];
                                            eventSection.entries.add(eventItem);
                                        }
                                        // The trailing int is passed, together with the product
                                        // name, to the fragment's static HTML builder.
                                        int sectionValue = packetReader.readInt();
                                        String format = ClientEventFragment.buildResultHtml(productName, eventSection, sectionValue);
                                        // Sections are kept apart from the item lines and are
                                        // joined with blank lines, so all of them appear after the
                                        // whole item part.
                                        sectionHtml = sectionHtml + "\n\n\n";
                                        sectionHtml = sectionHtml + format;
                                    }
                                    // Red while entry is open, blue otherwise
                                    ProductType productType = productCode != null ? productCode.productType : null;
                                    // Only futures items and foreign futures whose internal code
                                    // is HSI update widgets; any other product type only
                                    // contributes HTML.
                                    if (productType == ProductType.PRODUCT_FUTURES) {
                                        clientEventFragment.kospiMsg.setText(statusText);
                                        // A non-zero enabled flag turns the status text red and
                                        // enables both the input and its enter control; zero turns
                                        // the text blue and disables them.
                                        clientEventFragment.kospiMsg.setTextColor(enabled != 0 ? Color.RED : Color.BLUE);
                                        clientEventFragment.kospiIndexInput.setEnabled(enabled != 0);
                                        clientEventFragment.kospiEnterIndex.setEnabled(enabled != 0);
                                    } else if (productType == ProductType.PRODUCT_FOREIGN_FUTURES && productCode.internalCode.equals("HSI")) {
                                        clientEventFragment.hangsengMsg.setText(statusText);
                                        clientEventFragment.hangsengMsg.setTextColor(enabled != 0 ? Color.RED : Color.BLUE);
                                        clientEventFragment.hangsengIndexInput.setEnabled(enabled != 0);
                                        clientEventFragment.hangsengEnterIndex.setEnabled(enabled != 0);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                // An encoding failure stops reading the remaining items, but the
                                // HTML gathered so far is still loaded below.
                                e.printStackTrace();
                            }
                        } else {
                            // A count of zero or less shows a fixed "no event in progress" heading
                            // instead.
                            html = "<h1 style=\"text-align: left;\"><span style=\"color: #0000ff;\"><strong>현재 진행중인 이벤트가 없습니다.</strong></span></h1>";
                        }
                        // Item lines come first and all sections are appended after them; the data
                        // is declared as UTF-8 HTML.
                        clientEventFragment.webView.loadData(html + sectionHtml, "text/html; charset=utf-8", "UTF-8");
                    }
                }
                return false;
            }
            // Daily-profit branch: 1 refreshes the list, and 21 stores new data, colours the two
            // profit labels by sign and fills the fee label.
            case 3: {
                int what = message.what;
                EachDayProfitFragment eachDayProfitFragment = (EachDayProfitFragment) this.owner;
                if (what == 1) {
                    ListRefresher listRefresher = eachDayProfitFragment.adapter;
                    if (listRefresher != null) {
                        listRefresher.refresh();
                    }
                } else if (what == 21) {
                    Object obj = message.obj;
                    // A payload of another type keeps the previously stored profitData, which must
                    // then already be set for the label updates below.
                    if (obj instanceof EachDayProfit) {
                        eachDayProfitFragment.profitData = (EachDayProfit) obj;
                    }
                    // The list refresh is posted rather than run here, so it happens after this
                    // message, while the labels are filled right away.
                    eachDayProfitFragment.handler.sendEmptyMessage(1);
                    ValueFormatter.applySignedColor(eachDayProfitFragment.profitView, eachDayProfitFragment.profitData.profit);
                    ValueFormatter.applySignedColor(eachDayProfitFragment.realProfitView, eachDayProfitFragment.profitData.realProfit);
                    String formatLong = ValueFormatter.formatLong(eachDayProfitFragment.profitData.fee);
                    // The fee is always shown without a minus sign; for example, a formatted
                    // "-1,200" is shown as "1,200".
                    if (formatLong.startsWith("-")) {
                        formatLong = formatLong.substring(1);
                    }
                    eachDayProfitFragment.feeView.setText(formatLong);
                }
                return false;
            }
            // This branch has no owner cast: for 21 it only reads one int from the packet and
            // discards it.
            case 4: {
                if (message.what == 21) {
                    Object obj = message.obj;
                    if (obj instanceof PacketReader) {
                        ((PacketReader) obj).readInt();
                    }
                }
                return false;
            }
            // Main-activity branch: 11 shows a must-read notice, 21 shows server messages, 22
            // checks for a changed deposit account, and 23 shows a newly arrived notice.
            case 5: {
                int what = message.what;
                MainActivity mainActivity = (MainActivity) this.owner;
                if (what == 11) {
                    // Removing pending 11s first collapses repeated requests into this single
                    // pass.
                    mainActivity.handler.removeMessages(11);
                    // Shows only the first unread mandatory notice
                    for (Notice notice : (Iterable<Notice>) PushHandler.getInstance().notices) {
                        int type = notice.type;
                        if (type != 2 && type != 3 || AppValues.isNoticeRead(notice.id)) {
                            continue;
                        }
                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        NoticeDialog noticeDialog = NoticeDialog.newInstance(notice);
                        // When no dialog can be built for the first match, the pass ends without
                        // trying the remaining notices.
                        if (noticeDialog == null) {
                            return false;
                        }
                        noticeDialog.listener = mainActivity;
                        noticeDialog.showNow(fragmentManager, "MustRead_NoticeDialogFragment");
                        return false;
                    }
                    return false;
                }
                if (what == 21) {
                    NoticeMessage noticeMessage = (NoticeMessage) message.obj;
                    MessageKind messageKind = noticeMessage.kind;
                    // Popup, notice, request-result and request-error messages go straight to a
                    // plain alert; ERR messages with a code other than 14 also end there, and
                    // every other kind is ignored.
                    if (messageKind != MessageKind.BDN_MSG_POPUP && messageKind != MessageKind.BDN_MSG_NOTICE
                            && messageKind != MessageKind.BDN_MSG_REQ_RESULT && messageKind != MessageKind.BDN_MSG_REQ_ERROR) {
                        if (messageKind != MessageKind.BDN_MSG_ERR) {
                            return false;
                        }
                        int code = noticeMessage.code;
                        if (code == 14) {
                            String title = noticeMessage.title;
                            String body = noticeMessage.body;
                            // For code 14 the flag makes the first alert win: later code-14
                            // messages are dropped while the flag is set, and this handler never
                            // clears it.
                            if (mainActivity.dialogShowing) {
                                return false;
                            }
                            mainActivity.dialogShowing = true;
                            // Progress and alert dialogs are closed first so that the server-error
                            // alert is the only one showing; its dismiss listener receives the
                            // activity and the code.
                            mainActivity.dismissProgressDialog();
                            mainActivity.dismissAlertDialog();
                            mainActivity.showAlert(title, body).setOnDismissListener(new ServerErrorDismissListener(mainActivity, code));
                            return false;
                        }
                    }
                    mainActivity.showAlert(noticeMessage.title, noticeMessage.body);
                } else if (what == 22) {
                    // An alert is raised only when the change alarm setting parses to a non-zero
                    // number, a current bank account is set, and it differs from the saved
                    // account.
                    String savedBankAccount = PushHandler.getInstance().savedBankAccount;
                    String env = PushHandler.getInstance().getEnv(EnvSetting.ENV_BANK_ACCOUNT);
                    if (Integer.parseInt(PushHandler.getInstance().getEnv(EnvSetting.ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM)) != 0 && env != null
                            && !env.equals(savedBankAccount)) {
                        // The three format arguments are the bank, the account and the owner, in
                        // the order the string resource expects.
                        Object[] args = {PushHandler.getInstance().getEnv(EnvSetting.ENV_BANK), env, PushHandler.getInstance().getEnv(EnvSetting.ENV_BANK_OWNER)};
                        Notice alert = new Notice();
                        alert.type = 2;
                        alert.title = mainActivity.getString(R.string.alert_title_changed_bank_account);
                        alert.content = mainActivity.getString(R.string.alert_body_changed_bank_account, args);
                        // The generated alert is stored and placed at the front of the new notices
                        // so it lists first, then published as a NoticeEvent.
                        alert.store();
                        PushHandler pushHandler = PushHandler.getInstance();
                        pushHandler.newNotices.add(0, alert);
                        pushHandler.dispatch(NoticeEvent.class, alert, null);
                    }
                } else if (what == 23) {
                    Object obj = message.obj;
                    if (obj instanceof Notice) {
                        Notice notice = (Notice) obj;
                        if (notice != null) {
                            int type = notice.type;
                            // Type 0 is never shown; types 2 and 3 are shown only while unread;
                            // any other type is shown whether or not it was read.
                            if (type != 0 && (type != 2 && type != 3 || !AppValues.isNoticeRead(notice.id))) {
                                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                                NoticeDialog noticeDialog = NoticeDialog.newInstance(notice);
                                if (noticeDialog != null) {
                                    noticeDialog.showNow(fragmentManager, "New_NoticeDialogFragment");
                                }
                            }
                        }
                    }
                }
                return false;
            }
            // Notice-list branch: 21 rebuilds the list with new notices ahead of older ones and
            // refreshes the adapter directly rather than posting a 1.
            case 6: {
                int what = message.what;
                NoticeListFragment noticeListFragment = (NoticeListFragment) this.owner;
                if (what == 1) {
                    ListRefresher listRefresher = noticeListFragment.adapter;
                    if (listRefresher != null) {
                        listRefresher.refresh();
                    }
                } else if (what == 21) {
                    PushHandler pushHandler = PushHandler.getInstance();
                    // Clearing before adding keeps the list from collecting duplicates across
                    // repeated 21 messages.
                    AbstractCollection collection = noticeListFragment.noticeList;
                    collection.clear();
                    collection.addAll(pushHandler.newNotices);
                    collection.addAll(pushHandler.notices);
                    noticeListFragment.adapter.refresh();
                }
                return false;
            }
            // Trading-history branch: 21 stores the history when the payload matches, shows the
            // total fee as formatted, colours both profit totals by sign and posts a list refresh.
            case 7: {
                int what = message.what;
                TradingHistoryFragment tradingHistoryFragment = (TradingHistoryFragment) this.owner;
                if (what == 1) {
                    ListRefresher listRefresher = tradingHistoryFragment.historyAdapter;
                    if (listRefresher != null) {
                        listRefresher.refresh();
                    }
                } else if (what == 21) {
                    Object obj = message.obj;
                    // A payload of another type keeps the previous historyModel, which the label
                    // updates below then read.
                    if (obj instanceof OrderHistory) {
                        tradingHistoryFragment.historyModel = (OrderHistory) obj;
                    }
                    tradingHistoryFragment.totalFeeText.setText(ValueFormatter.formatLong(tradingHistoryFragment.historyModel.totalFee));
                    ValueFormatter.applySignedColor(tradingHistoryFragment.totalProfitText, tradingHistoryFragment.historyModel.totalProfit);
                    ValueFormatter.applySignedColor(tradingHistoryFragment.totalRealProfitText, tradingHistoryFragment.historyModel.totalRealProfit);
                    tradingHistoryFragment.messageHandler.sendEmptyMessage(1);
                }
                return false;
            }
            // Banking-history branch: 21 only stores the model and leaves the list refresh to the
            // posted 1.
            case 8: {
                int what = message.what;
                BankingHistoryFragment bankingHistoryFragment = (BankingHistoryFragment) this.owner;
                if (what == 1) {
                    ListRefresher listRefresher = bankingHistoryFragment.historyAdapter;
                    if (listRefresher != null) {
                        listRefresher.refresh();
                    }
                } else if (what == 21) {
                    Object obj = message.obj;
                    if (obj instanceof BankingHistory) {
                        bankingHistoryFragment.historyModel = (BankingHistory) obj;
                    }
                    bankingHistoryFragment.messageHandler.sendEmptyMessage(1);
                }
                return false;
            }
            // Banking-request branch: 21 refills the bank details and 22 forwards the
            // NoticeMessage result to the fragment.
            case 9: {
                int what = message.what;
                BankingRequestFragment bankingRequestFragment = (BankingRequestFragment) this.owner;
                if (what == 21) {
                    bankingRequestFragment.fillBankInfo(true);
                } else if (what == 22) {
                    NoticeMessage noticeMessage = (NoticeMessage) message.obj;
                    bankingRequestFragment.onBankingResult(noticeMessage);
                }
                return false;
            }
            // Handles the same codes in the same way as kind 9, for a second
            // BankingRequestFragment owner.
            case 10: {
                int what = message.what;
                BankingRequestFragment bankingRequestFragment = (BankingRequestFragment) this.owner;
                if (what == 21) {
                    bankingRequestFragment.fillBankInfo(true);
                } else if (what == 22) {
                    NoticeMessage noticeMessage = (NoticeMessage) message.obj;
                    bankingRequestFragment.onBankingResult(noticeMessage);
                }
                return false;
            }
            // Settings branch: only a 22 carrying a request-result message closes the progress
            // dialog and refreshes the option sections that are enabled.
            case 11: {
                int what = message.what;
                if (what == 22) {
                    EtcSettingsFragment etcSettingsFragment = (EtcSettingsFragment) this.owner;
                    NoticeMessage noticeMessage = (NoticeMessage) message.obj;
                    if (noticeMessage != null && noticeMessage.kind == MessageKind.BDN_MSG_REQ_RESULT) {
                        etcSettingsFragment.getPermissionActivity().dismissProgressDialog();
                        // The overnight section needs both mileage and overnight enabled, the
                        // mileage section only mileage, and leverage its own check.
                        if (AppConfig.mileageEnabled && AppConfig.overnightAllowed) {
                            etcSettingsFragment.updateOvernightUi();
                        }
                        if (AppConfig.mileageEnabled) {
                            etcSettingsFragment.updateMileageUi();
                        }
                        if (AppConfig.isLeverageEnabled()) {
                            etcSettingsFragment.updateLeverageUi();
                        }
                    }
                }
                return false;
            }
            // Hoga-panel branch: 1 loads a window of at most 200 order-book rows into visibleRows
            // starting at the book row firstVisibleIndex; 2 refreshes the contract list; 11 and 12
            // scroll.
            case 12: {
                int what = message.what;
                HogaPanel hogaPanel = (HogaPanel) this.owner;
                if (what == 1) {
                    Message next = null;
                    // Pending 1s are removed so that a burst of reload requests runs only once.
                    hogaPanel.messageHandler.removeMessages(1);
                    if (hogaPanel.hogaAdapter != null && hogaPanel.layoutManager != null) {
                        // With a negative currentIndex nothing is reloaded, the adapter is not
                        // refreshed and no follow-up is posted.
                        if (hogaPanel.market.currentIndex >= 0) {
                            // An existing window is kept unless arg1 is 1; arg1 1 or an empty
                            // window forces a reload centred on currentIndex.
                            if (hogaPanel.visibleRows.size() != 0 && message.arg1 != 1) {
                                int min = Math.min(hogaPanel.market.getRowCount(), 200);
                                int first = hogaPanel.layoutManager.findFirstVisibleItemPosition();
                                // Re-center the loaded window when scrolling near its edges
                                if (first < 5 || first > min - 5 - 14) {
                                    int target = hogaPanel.firstVisibleIndex + first;
                                    hogaPanel.visibleRows.clear();
                                    int maxStart = hogaPanel.market.getRowCount() - min - 1;
                                    // The new window is centred on the row now first visible and
                                    // clamped to 0 through rowCount minus window minus 1; for
                                    // example, with 1000 rows, firstVisibleIndex 300 and first 3,
                                    // target is 303, start 203, and the 12 posted carries 100.
                                    int start = first + hogaPanel.firstVisibleIndex - min / 2;
                                    hogaPanel.firstVisibleIndex = start;
                                    if (start < 0) {
                                        hogaPanel.firstVisibleIndex = 0;
                                    } else if (start > maxStart) {
                                        hogaPanel.firstVisibleIndex = maxStart;
                                    }
                                    hogaPanel.market.fillRows(hogaPanel.visibleRows, hogaPanel.firstVisibleIndex, min);
                                    // Message 12 carries the same book row's position in the new
                                    // window, so the list scrolls back to the row the user was
                                    // looking at.
                                    next = hogaPanel.messageHandler.obtainMessage(12, target - hogaPanel.firstVisibleIndex, 0);
                                }
                            } else {
                                hogaPanel.visibleRows.clear();
                                int min = Math.min(hogaPanel.market.getRowCount(), 200);
                                OrderBook market = hogaPanel.market;
                                // The window is centred on the current row, and the posted 11 with
                                // arg1 1 scrolls to it once the adapter is refreshed.
                                int start = hogaPanel.firstVisibleIndex = market.currentIndex - min / 2;
                                market.fillRows(hogaPanel.visibleRows, start, min);
                                next = hogaPanel.messageHandler.obtainMessage(11, 1, 0);
                            }
                            hogaPanel.hogaAdapter.refresh();
                        }
                        if (next != null) {
                            hogaPanel.messageHandler.sendMessage(next);
                        }
                    }
                } else if (what == 2) {
                    // Pending 2s are removed so that a burst of contract updates causes a single
                    // refresh.
                    hogaPanel.messageHandler.removeMessages(2);
                    ListRefresher contractAdapter = hogaPanel.contractAdapter;
                    if (contractAdapter != null) {
                        contractAdapter.refresh();
                    }
                } else if (what == 11) {
                    hogaPanel.messageHandler.removeMessages(11);
                    // arg1 1 is passed on as true; the empty 11 posts that other code sends give
                    // false.
                    hogaPanel.scrollToCurrent(message.arg1 == 1);
                } else if (what == 12) {
                    // arg1 is a position inside the loaded window, not a book row index.
                    hogaPanel.scrollToPosition(message.arg1);
                }
                return false;
            }
            // Speed-screen messages are handled in their own method because of their number.
            case 13:
                handleSpeedMessage(message);
                return false;
            // Order-page branch: the same 200-row window logic as the hoga panel, with 13 added to
            // refresh the price view.
            case 14: {
                int what = message.what;
                SeldaRexPage seldaRexPage = (SeldaRexPage) this.owner;
                if (what == 1) {
                    Message next = null;
                    seldaRexPage.handler.removeMessages(1);
                    if (seldaRexPage.adapter != null && seldaRexPage.layoutManager != null) {
                        if (seldaRexPage.orderBook.currentIndex >= 0) {
                            if (seldaRexPage.visibleRows.size() != 0 && message.arg1 != 1) {
                                int min = Math.min(seldaRexPage.orderBook.getRowCount(), 200);
                                int first = seldaRexPage.layoutManager.findFirstVisibleItemPosition();
                                // Re-center the loaded window when scrolling near its edges
                                if (first < 5 || first > min - 5 - 14) {
                                    int target = seldaRexPage.firstVisibleIndex + first;
                                    seldaRexPage.visibleRows.clear();
                                    int maxStart = seldaRexPage.orderBook.getRowCount() - min - 1;
                                    int start = first + seldaRexPage.firstVisibleIndex - min / 2;
                                    seldaRexPage.firstVisibleIndex = start;
                                    if (start < 0) {
                                        seldaRexPage.firstVisibleIndex = 0;
                                    } else if (start > maxStart) {
                                        seldaRexPage.firstVisibleIndex = maxStart;
                                    }
                                    seldaRexPage.orderBook.fillRows(seldaRexPage.visibleRows, seldaRexPage.firstVisibleIndex, min);
                                    next = seldaRexPage.handler.obtainMessage(12, target - seldaRexPage.firstVisibleIndex, 0);
                                }
                            } else {
                                seldaRexPage.visibleRows.clear();
                                int min = Math.min(seldaRexPage.orderBook.getRowCount(), 200);
                                OrderBook orderBook = seldaRexPage.orderBook;
                                // The window is centred on the current row with no edge test, and
                                // the posted 11 with arg1 1 then scrolls to it.
                                int start = seldaRexPage.firstVisibleIndex = orderBook.currentIndex - min / 2;
                                orderBook.fillRows(seldaRexPage.visibleRows, start, min);
                                next = seldaRexPage.handler.obtainMessage(11, 1, 0);
                            }
                            seldaRexPage.adapter.refresh();
                        }
                        if (next != null) {
                            seldaRexPage.handler.sendMessage(next);
                        }
                    }
                } else if (what == 11) {
                    seldaRexPage.handler.removeMessages(11);
                    seldaRexPage.scrollToCurrent(message.arg1 == 1);
                } else if (what == 12) {
                    seldaRexPage.scrollToRow(message.arg1);
                } else if (what == 13) {
                    // Pending 13s are removed so that rapid price changes redraw the price view
                    // once.
                    seldaRexPage.handler.removeMessages(13);
                    seldaRexPage.updatePriceView();
                }
                return false;
            }
            // Every other kind lands here: 1 refreshes the status list and 21 reloads orders after
            // removing pending 21s so that only one reload runs.
            default: {
                int what = message.what;
                StatusPanel statusPanel = (StatusPanel) this.owner;
                if (what == 1) {
                    ListRefresher listRefresher = statusPanel.adapter;
                    if (listRefresher != null) {
                        listRefresher.refresh();
                    }
                } else if (what == 21) {
                    statusPanel.handler.removeMessages(21);
                    statusPanel.reloadOrders();
                }
                return false;
            }
        }
    }

    /**
     * Speed-screen messages: 1 to 6 handle setup and requests, 21 to 24 handle product changes and
     * book binding, 20000 to 24999 refresh orders, and 31 to 34 handle quote counts, order events,
     * positions and orders.
     */
    private void handleSpeedMessage(Message message) {
        int what = message.what;
        SpeedMainFragment speedMainFragment = (SpeedMainFragment) this.owner;
        // Until the fragment's view exists, the same message is reposted every 100 ms; after that,
        // clicking the saved tab reselects it before the symbol is switched.
        if (what == 1) {
            View view = speedMainFragment.getView();
            if (view == null) {
                speedMainFragment.handler.sendEmptyMessageDelayed(what, 100L);
                return;
            }
            view.findViewById(speedMainFragment.selectedTabId).performClick();
            speedMainFragment.switchSymbol(speedMainFragment.activeTab, SpeedMainFragment.selectedSymbol, false);
            return;
        } else if (what == 2) {
            speedMainFragment.clearSummary();
            return;
        } else if (what == 3) {
            // Codes 3, 33 and 34, and 4 and 5 when a session exists, do not return here and so
            // fall through to the account-request rescheduling at the end.
            speedMainFragment.updateSummary();
        } else if (what == 4) {
            OrderSession orderSession = speedMainFragment.currentSession;
            if (orderSession == null) {
                return;
            }
            // Continues after the request down to the account-request rescheduling at the end.
            orderSession.requestPriceUpdates(false);
        } else if (what == 5) {
            OrderSession orderSession = speedMainFragment.currentSession;
            if (orderSession == null) {
                return;
            }
            orderSession.requestBookUpdates(false);
        } else if (what == 6) {
            if (speedMainFragment.currentSession == null) {
                return;
            }
            PushHandler pushHandler = PushHandler.getInstance();
            CodeMarketPair codeMarketPair = speedMainFragment.currentSession.codePair;
            if (codeMarketPair == null) {
                return;
            }
            try {
                PacketBuilder packetBuilder = new PacketBuilder();
                packetBuilder.writeRequestAccount(codeMarketPair);
                pushHandler.sendPacket(packetBuilder);
            } catch (Exception e) {
                ErrorLogger.log(pushHandler, e);
            }
            return;
        } else if (what >= 21 && what < 31) {
            // Code 21 runs when a new product is selected: the shared order book is reset and, if
            // the quote allows, a full price ladder is rebuilt from the upper limit down to the
            // lower limit.
            if (what == 21) {
                if (speedMainFragment.currentSession == null) {
                    return;
                }
                OrderBook orderBook = OrderBook.getInstance();
                OrderSession orderSession = speedMainFragment.currentSession;
                Handler handler = speedMainFragment.handler;
                orderBook.reset();
                // Drop row updates still pending for the previous product
                SparseIntArray handlerIds = orderBook.handlerIds;
                for (int i = 0; i < handlerIds.size(); i++) {
                    handler.removeMessages(handlerIds.valueAt(i));
                }
                handlerIds.clear();
                Quote position = orderSession.quote;
                String basePrice = position.basePrice;
                // A ladder is built only when a base price exists and both parsed limits are
                // non-zero; otherwise no rows are added and ready is not set here, yet the panel
                // labels below are still updated.
                if (basePrice != null && basePrice.length() != 0) {
                    orderBook.highValue = ValueFormatter.parseScaledLong(position.upperLimit);
                    long lowValue = ValueFormatter.parseScaledLong(position.lowerLimit);
                    orderBook.lowValue = lowValue;
                    long highValue = orderBook.highValue;
                    if (highValue != 0L && lowValue != 0L) {
                        // All ladder fields are cleared before the product type sets them, so
                        // values from the previous product never carry over.
                        orderBook.anchorIndex = -1;
                        orderBook.anchorKey = null;
                        orderBook.tickSize = 0L;
                        orderBook.hasCutoff = false;
                        orderBook.cutoffPrice = 0L;
                        orderBook.tickCount = 0;
                        orderBook.halfTickSize = 0.0f;
                        orderBook.halfTickCount = 0.0f;
                        orderBook.rowCount = 0;
                        orderBook.cutoffRows = 0;
                        ProductCode productCode = orderSession.codePair.code;
                        ProductType productType = productCode.productType;
                        // Futures use a tick of 5; options use 1 when every price is below 1000, 5
                        // when every price is 1000 or above, and a two-part ladder when the range
                        // spans 1000.
                        if (productType == ProductType.PRODUCT_FUTURES) {
                            orderBook.tickSize = 5L;
                        } else if (productType == ProductType.PRODUCT_OPTIONS) {
                            if (highValue < 1000L) {
                                orderBook.tickSize = 1L;
                            } else if (lowValue >= 1000L) {
                                orderBook.tickSize = 5L;
                            } else {
                                // The range spans 1000: coarser ticks above it, finer ticks below
                                orderBook.hasCutoff = true;
                                orderBook.tickSize = 5L;
                                orderBook.tickCount = 1;
                                orderBook.cutoffPrice = 1000L;
                            }
                        } else if (productType == ProductType.PRODUCT_FOREIGN_FUTURES) {
                            ForeignFuturesCode foreignFuturesCode = (ForeignFuturesCode) productCode;
                            int dotPosition = foreignFuturesCode.dotPosition;
                            String hogaUnitPrice = foreignFuturesCode.hogaUnitPrice;
                            // Foreign futures take their tick from the product's unit price
                            // string, scaled when it has decimal places and parsed as a whole
                            // number otherwise.
                            orderBook.tickSize = dotPosition > 0 ? (int) ValueFormatter.parseScaledLong(hogaUnitPrice) : Long.parseLong(hogaUnitPrice);
                        }
                        long tickSize = orderBook.tickSize;
                        // Half the tick size and half the lower tick count are kept as floats for
                        // the book's own use.
                        orderBook.halfTickSize = tickSize / 2.0f;
                        int tickCount = orderBook.tickCount;
                        orderBook.halfTickCount = tickCount / 2.0f;
                        orderBook.rowCount = 0;
                        boolean hasCutoff = orderBook.hasCutoff;
                        long price = orderBook.highValue;
                        int rowCount;
                        if (hasCutoff) {
                            long cutoffPrice = orderBook.cutoffPrice;
                            // In a two-part ladder, rows above the cutoff are counted with
                            // tickSize and rows below it with tickCount; for example, high 1500
                            // and low 200 give 100 upper steps and 901 rows, where 800 rows lie
                            // below 1000.
                            int cutoffRows = orderBook.cutoffRows = (int) ((price - cutoffPrice) / tickSize);
                            rowCount = (int) ((cutoffPrice - orderBook.lowValue) / tickCount) + 1 + cutoffRows;
                        } else {
                            // A single-tick ladder counts both ends; for example, high 30000, low
                            // 25000 and tick 5 give 1001 rows.
                            rowCount = (int) ((price - orderBook.lowValue) / tickSize + 1L);
                        }
                        orderBook.rowCount = rowCount;
                        // maxStartIndex is rowCount minus 14, the same 14 that the window edge test in
                        // the page handlers subtracts.
                        orderBook.maxStartIndex = rowCount - 14;
                        if (hasCutoff) {
                            // The upper part has one more row than its step count because it also
                            // holds the cutoff price itself; in the example above, 101 rows run
                            // from 1500 down to 1000.
                            int upperRows = orderBook.cutoffRows + 1;
                            if (productCode.priceType == 7) {
                                int row = 0;
                                for (; row < upperRows; row++) {
                                    orderBook.addRow(String.valueOf(price), ValueFormatter.formatLong(price));
                                    price -= orderBook.tickSize;
                                }
                                // The lower part starts one tickCount below the cutoff, so 1000 is
                                // not added twice, and it fills until rowCount is reached.
                                for (long lowerPrice = orderBook.cutoffPrice - orderBook.tickCount; row < orderBook.rowCount; lowerPrice -= orderBook.tickCount) {
                                    orderBook.addRow(String.valueOf(lowerPrice), ValueFormatter.formatLong(lowerPrice));
                                    row++;
                                }
                            } else {
                                // For a two-part ladder that is not price type 7, every price is
                                // scaled by 0.01 and shown with two decimals, so 1500 becomes 15
                                // with two decimal places.
                                double pow = Math.pow(0.1d, 2);
                                int row = 0;
                                for (; row < upperRows; row++) {
                                    String rowPrice = AppValues.formatNumber(price * pow, 2);
                                    orderBook.addRow(rowPrice, rowPrice);
                                    price -= orderBook.tickSize;
                                }
                                for (long lowerPrice = orderBook.cutoffPrice - orderBook.tickCount; row < orderBook.rowCount; lowerPrice -= orderBook.tickCount) {
                                    String rowPrice = AppValues.formatNumber(lowerPrice * pow, 2);
                                    orderBook.addRow(rowPrice, rowPrice);
                                    row++;
                                }
                            }
                        } else {
                            int dotPosition = productCode.dotPosition;
                            // Prices are stored as scaled integers; multiplying by 0.1 to the
                            // power of dotPosition restores the decimal value, so with dotPosition
                            // 2 a price of 25000 shows as 250.00.
                            double pow = Math.pow(0.1d, dotPosition);
                            int priceType = productCode.priceType;
                            // Price type 7 keys rows by the raw integer and shows it grouped; type
                            // 5 uses the raw integer for both; type 12 keys by the scaled value
                            // and shows a type-specific format; any other type uses the scaled
                            // value for both.
                            if (priceType == 7) {
                                for (int row = 0; row < orderBook.rowCount; row++) {
                                    orderBook.addRow(String.valueOf(price), ValueFormatter.formatLong(price));
                                    price -= orderBook.tickSize;
                                }
                            } else if (priceType == 5) {
                                for (int row = 0; row < orderBook.rowCount; row++) {
                                    String valueOf = String.valueOf(price);
                                    orderBook.addRow(valueOf, valueOf);
                                    price -= orderBook.tickSize;
                                }
                            } else if (priceType == 12) {
                                for (int row = 0; row < orderBook.rowCount; row++) {
                                    String rowPrice = AppValues.formatNumber(price * pow, dotPosition);
                                    orderBook.addRow(rowPrice, ValueFormatter.formatByType(rowPrice, orderSession));
                                    price -= orderBook.tickSize;
                                }
                            } else {
                                for (int row = 0; row < orderBook.rowCount; row++) {
                                    String rowPrice = AppValues.formatNumber(price * pow, dotPosition);
                                    orderBook.addRow(rowPrice, rowPrice);
                                    price -= orderBook.tickSize;
                                }
                            }
                        }
                        // Set only after every row is added, so the book is flagged ready only
                        // once the ladder is complete.
                        orderBook.ready = true;
                    }
                }
                // The label updates from here on run even when no ladder was built, and they read
                // the session the early null check already confirmed.
                HogaPanel hogaPanel = speedMainFragment.hogaTab;
                OrderSession hogaSession = speedMainFragment.currentSession;
                Quote hogaPosition = hogaSession.quote;
                // Outside market mode 1, the panel shows a leverage ratio built from the contract
                // multiplier, and a tick value for futures and foreign futures only.
                if (AppConfig.marketMode != 1) {
                    hogaPanel.exchangeRateTitle.setText(hogaPanel.getString(R.string.leverage));
                    hogaPanel.exchangeRateText.setText("1 : " + PushHandler.getInstance().contractMultiplier);
                    ProductType productType = hogaSession.codePair.code.productType;
                    if (productType == ProductType.PRODUCT_FOREIGN_FUTURES || productType == ProductType.PRODUCT_FUTURES) {
                        try {
                            BigDecimal tickValue;
                            if (productType == ProductType.PRODUCT_FOREIGN_FUTURES) {
                                String env = PushHandler.getInstance().getEnv(EnvSetting.ENV_FOREIGN_FUTURES_TICK_VALUE);
                                // For foreign futures the tick value is the configured value
                                // divided by the multiplier; for example, 12500 divided by 10
                                // shows as 1250.
                                tickValue = new BigDecimal(env)
                                        .divide(BigDecimal.valueOf(PushHandler.getInstance().contractMultiplier), RoundingMode.HALF_UP);
                            } else {
                                String env = PushHandler.getInstance().getEnv(EnvSetting.ENV_FUTURES_TICK_VALUE);
                                // Domestic futures divide the configured value by 20 and then by
                                // the multiplier, each step rounding half up at the scale of the
                                // setting; for example, 250000 becomes 12500 and then 1250.
                                tickValue = new BigDecimal(env)
                                        .divide(BigDecimal.valueOf(20L), RoundingMode.HALF_UP)
                                        .divide(BigDecimal.valueOf(PushHandler.getInstance().contractMultiplier), RoundingMode.HALF_UP);
                            }
                            hogaPanel.tickValuationText.setText(ValueFormatter.formatLong(tickValue.intValue()) + TimeConstants.unitSuffix);
                        } catch (Exception e) {
                            ErrorLogger.log(hogaPanel, e);
                        }
                    } else {
                        hogaPanel.tickValuationText.setText("");
                    }
                } else {
                    // In market mode 1 the panel shows the USD rate instead, and for foreign
                    // futures a tick value in won.
                    hogaPanel.exchangeRateTitle.setText(hogaPanel.getString(R.string.exchange_rate));
                    String usdRate = PushHandler.getInstance().getEnv(EnvSetting.ENV_EXCHAGE_USDKRW);
                    hogaPanel.exchangeRateText.setText(usdRate + TimeConstants.unitSuffix);
                    ProductCode productCode = hogaSession.codePair.code;
                    if (productCode.productType == ProductType.PRODUCT_FOREIGN_FUTURES) {
                        // HSI products use the HKD rate and all other foreign futures use the USD
                        // rate; the product's extraName is multiplied by it and rounded to a whole
                        // number, for example 12.5 times 1300 gives 16250.
                        String rate = "HSI".equals(productCode.internalCode) ? PushHandler.getInstance().getEnv(EnvSetting.ENV_EXCHAGE_HKDKRW) : usdRate;
                        ForeignFuturesCode foreignFuturesCode = (ForeignFuturesCode) hogaSession.codePair.code;
                        BigDecimal rateValue = new BigDecimal(rate);
                        hogaPanel.tickValuationText.setText(ValueFormatter.formatLong(new BigDecimal(foreignFuturesCode.extraName).multiply(rateValue)
                                .setScale(0, RoundingMode.HALF_UP).intValue()) + TimeConstants.unitSuffix);
                    } else {
                        hogaPanel.tickValuationText.setText("");
                    }
                }
                // The base price gets the type-specific format only for price type 12 and is shown
                // as received otherwise.
                if (hogaSession.codePair.code.priceType == 12) {
                    hogaPanel.junilPriceText.setText(ValueFormatter.formatByType(hogaPosition.basePrice, hogaSession));
                } else {
                    hogaPanel.junilPriceText.setText(hogaPosition.basePrice);
                }
                hogaPanel.onTradeUpdate(hogaSession);
                // Posting 2 refreshes the contract list after the trade data has been applied.
                hogaPanel.messageHandler.sendEmptyMessage(2);
                OrderSession quoteSession = speedMainFragment.currentSession;
                // The current book is requested only when the session has a product and is
                // connected; with trade sessions enabled it goes through the login task, and it is
                // not sent when that task is absent.
                if (quoteSession.codePair != null && OrderSession.isConnected()) {
                    try {
                        PacketBuilder packetBuilder = new PacketBuilder();
                        packetBuilder.writeCurrentBook(quoteSession.codePair);
                        if (AppConfig.tradeSessionEnabled) {
                            SessionManager sessionManager = SessionManager.getInstance();
                            if (sessionManager.loginTask != null) {
                                sessionManager.loginTask.send(packetBuilder);
                            }
                        } else {
                            PushHandler.getInstance().sendPacket(packetBuilder);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(quoteSession, e);
                    }
                }
                // Message 4, 100 ms later, calls requestPriceUpdates(false) and then reschedules
                // the account request.
                handler.sendEmptyMessageDelayed(4, 100L);
                return;
            }
            // Code 22 passes a trade update to the active tab and recomputes the summary.
            if (what == 22) {
                OrderSession orderSession = speedMainFragment.currentSession;
                if (orderSession == null) {
                    return;
                }
                speedMainFragment.activeTab.onTradeUpdate(orderSession);
                speedMainFragment.updateSummary();
                return;
            }
            // Code 23 binds the shared book to the session and this fragment's handler, then makes
            // both pages load their row windows, scroll and redraw.
            if (what == 23) {
                if (speedMainFragment.currentSession == null) {
                    return;
                }
                OrderBook orderBook = OrderBook.getInstance();
                OrderSession orderSession = speedMainFragment.currentSession;
                Handler handler = speedMainFragment.handler;
                orderBook.bind(orderSession, handler);
                Handler hogaHandler = speedMainFragment.hogaTab.messageHandler;
                // The immediate 1 runs first; if it posts its own 11 with arg1 1, that message
                // runs before this delayed 11 and its removeMessages(11) drops it, otherwise the
                // delayed 11 scrolls with false.
                hogaHandler.sendEmptyMessage(1);
                hogaHandler.sendEmptyMessageDelayed(11, 100L);
                SeldaRexPage seldaRexPage = speedMainFragment.orderTab;
                Handler pageHandler = seldaRexPage.handler;
                pageHandler.sendEmptyMessage(1);
                pageHandler.sendEmptyMessageDelayed(11, 100L);
                // The order page's selected row starts at the book's current row before 13 redraws
                // its price view.
                seldaRexPage.selectedRow = seldaRexPage.orderBook.currentIndex;
                pageHandler.sendEmptyMessage(13);
                speedMainFragment.requestPosition();
                speedMainFragment.updateOrders(null);
                speedMainFragment.updateSummary();
                // Message 5 follows 100 ms later and issues requestBookUpdates(false).
                handler.sendEmptyMessageDelayed(5, 100L);
                return;
            }
            // Code 24 rebinds the book and passes only a quote update to the active tab.
            if (what == 24) {
                if (speedMainFragment.currentSession == null) {
                    return;
                }
                OrderBook.getInstance().bind(speedMainFragment.currentSession, speedMainFragment.handler);
                speedMainFragment.activeTab.onQuoteUpdate(speedMainFragment.currentSession);
            }
            return;
        } else if (what >= 20000 && what < 25000) {
            speedMainFragment.activeTab.onOrderRefresh();
            return;
        } else if (what == 31) {
            Object obj = message.obj;
            if (!(obj instanceof CountPair)) {
                return;
            }
            CountPair countPair = (CountPair) obj;
            speedMainFragment.updateQuote(countPair);
            return;
        } else if (what == 32) {
            Object obj = message.obj;
            if (!(obj instanceof OrderEventInfo)) {
                return;
            }
            OrderEventInfo orderSpec = (OrderEventInfo) obj;
            OrderEventType eventType = orderSpec.type;
            OrderSide sellPosition = OrderSide.POS_SELL;
            String soundFile;
            int resId;
            String rejectText;
            if (eventType == OrderEventType.OT_NEW) {
                if (orderSpec.side == sellPosition) {
                    resId = R.string.order_result_new_selling_count;
                    soundFile = "sell_receipt.wav";
                } else {
                    resId = R.string.order_result_new_buying_count;
                    soundFile = "buy_receipt.wav";
                }
                rejectText = null;
            } else if (eventType == OrderEventType.OT_CORRECTION) {
                resId = R.string.order_result_correction_count;
                soundFile = "";
                rejectText = null;
            } else if (eventType == OrderEventType.OT_CONTRACT) {
                if (orderSpec.side == sellPosition) {
                    resId = R.string.order_result_contract_selling_count;
                    soundFile = "sell_contract.wav";
                } else {
                    resId = R.string.order_result_contract_buying_count;
                    soundFile = "buy_contract.wav";
                }
                rejectText = null;
            } else if (eventType != OrderEventType.OT_CANCEL) {
                // For a reject, the price field carries the message text to show. Unknown event
                // types show nothing and play no sound.
                rejectText = eventType == OrderEventType.OT_REJECT ? orderSpec.price : null;
                soundFile = "";
                resId = 0;
            } else {
                resId = R.string.order_result_cancel_count;
                soundFile = "";
                rejectText = null;
            }
            String resultText = null;
            // Result text is formatted from the product code and the order volume; events that set
            // no text resource skip the toast.
            if (resId != 0) {
                resultText = String.format(speedMainFragment.getString(resId), orderSpec.code.code, Integer.valueOf(orderSpec.volume));
            }
            // The toast takes priority; a reject message appears only when there is no result text
            // and the reject text is non-empty.
            if (resultText != null && resultText.length() > 0) {
                if (resultText.length() != 0) {
                    AppContext.toast(resultText, true);
                }
            } else if (rejectText != null && rejectText.length() > 0) {
                speedMainFragment.showMessage(rejectText);
            }
            // Sound plays only when order alert sounds are on and the event named a file, so only
            // new and contract events can play.
            if (AppConfig.orderAlertSound && soundFile.length() > 0) {
                try {
                    Context context = speedMainFragment.getContext();
                    if (context == null) {
                        return;
                    }
                    // The shared player is reset before each sound so that a sound still playing
                    // is replaced and the player can take a new data source.
                    speedMainFragment.mediaPlayer.reset();
                    AssetFileDescriptor openFd = context.getAssets().openFd(soundFile);
                    speedMainFragment.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                    speedMainFragment.mediaPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(),
                            openFd.getLength());
                    // The descriptor is closed once the player has its data source, and prepare
                    // runs synchronously before start.
                    openFd.close();
                    speedMainFragment.mediaPlayer.prepare();
                    speedMainFragment.mediaPlayer.start();
                } catch (Exception e) {
                    // Errors from opening the asset or from the player are logged and never stop
                    // the message loop.
                    ErrorLogger.log(AppContext.class, e);
                }
            }
            return;
        } else if (what == 33) {
            // Codes 33 and 34 continue after their action to the account-request rescheduling
            // below.
            speedMainFragment.requestPosition();
        } else if (what == 34) {
            speedMainFragment.updateOrders(message.obj);
        } else {
            return;
        }
        // Request the account state again shortly after order activity
        speedMainFragment.handler.removeMessages(6);
        speedMainFragment.handler.sendEmptyMessageDelayed(6, 200L);
    }
}
