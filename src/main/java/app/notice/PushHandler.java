/*
 * Receives push packets from the trading server's network task, decodes them by subtype and notify
 * code into session state (account fields, environment settings, notices, contracts, outstanding
 * orders), and hands each result to callbacks registered per event class. onPacketReceived is the
 * entry point from the task. It routes data packets to handleDataPacket and message packets to
 * handleMessagePacket, which pass results on through dispatch or dispatchCurrent. The single
 * currentTask is shared by every send method, and a send while no task exists does nothing.
 * startTask and startSimpleTask replace that task; if one is already running, they stop it and
 * retry after two seconds. orderContracts and outstandingOrders are locked on themselves while
 * rebuilt, and the listener maps are locked while looked up or changed.
 */
package app.notice;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import enums.AppEnums;

import alert.AlertRunnable;

import view.AppValues;

import com.brilaria.ui.MainActivity;

import app.common.EnumFromIntException;

import app.config.BaseSession;
import app.config.EnvSetting;
import app.config.Notice;
import app.config.NoticeList;
import config.OrderEventType;

import trade.data.CodeMarketPair;
import trade.data.DataType;
import trade.data.Market;
import trade.data.OrderAction;
import trade.data.OrderSide;
import trade.data.ProductCode;
import trade.data.TradeApi;

import error.CodeRecvException;

import event.AccountEvent;
import event.NoticeEvent;
import event.BankingHistoryEvent;
import event.ClientEventInfoEvent;
import event.CodeEvent;
import event.ConnectingServerEvent;
import event.CountPairEvent;
import event.EachDayProfitEvent;
import event.MainBannerEvent;
import event.OrderContractsEvent;
import event.OrderEvent;
import event.OrderHistoryEvent;
import event.OutstandingOrdersEvent;
import event.ProfitUpdateEvent;
import event.RegisterResultEvent;
import event.InvestingJoinEvent;
import event.MessageEvent;

import app.format.ValueTypeRegistry;

import history.BankingHistory;
import history.BankingHistoryItem;
import history.EachDayProfit;
import history.EachDayProfitItem;
import history.OrderHistory;
import history.OrderHistoryItem;

import market.MarketEyeNotice;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.Buffer;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import model.ValueType;

import app.trade.net.NotifyListener;
import app.trade.net.ListenerList;
import app.trade.net.MarketListener;

import logging.ErrorLogger;

import app.trade.market.OrderSession;
import app.trade.market.ProductLoader;

import network.NetTask;
import network.NetTaskHost;
import app.task.NetTaskStatus;
import network.TaskCallback;

import app.trade.order.CountPair;
import app.trade.order.OrderDetail;
import app.trade.order.OrderEventInfo;
import app.trade.order.OrderOutstanding;
import app.trade.order.OrderOutstandingList;
import app.trade.order.OrderOutstandingListMap;
import app.trade.order.TradeStatistics;

import app.protocol.PacketBuilder;
import app.protocol.PacketReader;

import model.DataSubType;
import model.LoginResult;
import model.MessageKind;
import message.NoticeMessage;
import model.CurrentNotifyType;
import model.ServerNotifyType;
import model.ProtocolType;
import model.RequestType;

import config.AppConfig;
import config.FeatureFlags;

import app.menu.ConnectionFollowUp;

import app.ui.AppContext;

/**
 * Extends BaseSession so the account fields copied from CLIENT_INFO_UPDATED packets live on this
 * object itself. As a TaskCallback it receives timeouts, packets and completion from the running
 * NetTask.
 */
public final class PushHandler extends BaseSession implements TaskCallback {

    /**
     * Shared handler, filled lazily by getInstance; volatile so an assigned instance is seen by
     * other threads.
     */
    public static volatile PushHandler instance;
    /**
     * Set by startTask and emptied by startSimpleTask; part of the FeatureFlags key written when
     * the server asks for a server change.
     */
    public String loginId;
    public String loginToken;
    /**
     * The one active network task. onTimeout ignores callbacks from any other task, and
     * onTaskFinished clears this field only when the finishing task matches it.
     */
    public PushLoginTask currentTask;
    /**
     * Told of task results through notifyTaskError; cleared by stopTask.
     */
    public volatile TaskListener listener = null;
    /**
     * Cast to MainActivity in onTaskFinished so an alert can be posted on the UI thread; cleared
     * by stopTask.
     */
    public volatile NetTaskHost activityRef = null;
    /**
     * Maps an event class to its CallbackList. addListener, removeListener and dispatch use it,
     * always while holding this map's own lock.
     */
    public final HashMap listeners;
    /**
     * Maps a listener class to its ListenerList for dispatchCurrent, read under this map's own
     * lock.
     */
    public final HashMap handlers;
    /**
     * The full notice list, replaced and sorted on each NOTICES packet.
     */
    public final NoticeList notices;
    /**
     * Notices pushed one at a time, newest at index 0; emptied whenever a full list arrives.
     */
    public final NoticeList newNotices;
    /**
     * Environment strings by setting, filled by loadEnvironment. Entries are overwritten but never
     * removed, so a setting missing from a later packet keeps its older value.
     */
    public final EnumMap envMap;
    /**
     * Codes parsed from ENV_STOCKS_DISABLES, kept in arrival order with duplicates collapsed.
     */
    public final LinkedHashSet stockDisables;
    /**
     * Held contracts, rebuilt on each ORDER_CONTRACTS packet and patched in place by
     * PROFIT_UPDATED.
     */
    public final LinkedList orderContracts;
    /**
     * Outstanding orders grouped by product code, rebuilt on each ORDER_OUTSTANDING packet.
     */
    public final OrderOutstandingListMap outstandingOrders;
    /**
     * Count, volume and amount totals. ORDER_CONTRACTS sets all three; PROFIT_UPDATED replaces
     * only the count.
     */
    public final TradeStatistics orderSummary;
    public boolean paused;
    /**
     * Cleared to empty by stopTask.
     */
    public String statusText;
    public boolean loggedIn;
    public boolean dataReady;
    // The bank account last seen in the environment; a different one raises a notice
    public String savedBankAccount;
    // Set once the server has named its trade API (the environment's last value)
    public boolean apiInfoLoaded;
    public boolean apiInfoRequested;
    public boolean bankingRequested;
    public boolean balanceReceived;

    /**
     * Starts with empty containers; envMap is an EnumMap, so only EnvSetting constants can be its
     * keys.
     */
    public PushHandler() {
        this.listeners = new HashMap();
        this.handlers = new HashMap();
        this.notices = new NoticeList();
        this.newNotices = new NoticeList();
        this.envMap = new EnumMap(EnvSetting.class);
        this.stockDisables = new LinkedHashSet();
        this.orderContracts = new LinkedList();
        this.outstandingOrders = new OrderOutstandingListMap();
        this.orderSummary = new TradeStatistics();
        this.paused = false;
        this.statusText = "";
        this.loggedIn = false;
        this.dataReady = false;
    }

    /**
     * Returns the shared handler, creating it on the first call after a plain null check.
     */
    public static PushHandler getInstance() {
        if (instance == null) {
            instance = new PushHandler();
        }
        return instance;
    }

    /**
     * Marks the task as timed out only when it is still the current one. A late timeout from a
     * task that was already replaced is ignored, so it cannot change the new task's status.
     */
    @Override
    public final void onTimeout(final NetTask task) {
        final NetTask currentTask = this.currentTask;
        if (currentTask != task) {
            return;
        }
        currentTask.timedOut = true;
        currentTask.setStatus(NetTaskStatus.NET_TASK_TIME_OUT);
    }

    /**
     * readPacket(false) returning false means no packet is ready, so nothing is decoded. Packet
     * types other than data and message are dropped. Any exception from decoding is logged here,
     * so it never reaches the network task.
     */
    @Override
    public final void onPacketReceived(final PacketReader packetReader) {
        try {
            if (!packetReader.readPacket(false)) {
                return;
            }
            final ProtocolType packetType = packetReader.packetType;
            if (packetType == ProtocolType.PRTC_DATA) {
                this.handleDataPacket(packetReader);
            }
            else if (packetType == ProtocolType.PRTC_MSG) {
                this.handleMessagePacket(packetReader);
            }
        }
        catch (Exception ex) {
            ErrorLogger.logError(ex);
        }
    }

    /**
     * Logs the failure if there is one, then forgets the task only if it is still current, so a
     * stopped task finishing late leaves a newer one in place. While an activity is attached and
     * not waiting to refresh, an AlertRunnable carrying the exception, which may be null, is
     * posted on the UI thread.
     */
    @Override
    public final void onTaskFinished(final NetTask task, final Exception ex) {
        if (ex != null) {
            ErrorLogger.log(this, ex);
        }
        if (this.currentTask == task) {
            this.currentTask = null;
        }
        try {
            if (this.activityRef != null) {
                final MainActivity mainActivity = (MainActivity)this.activityRef;
                if (!mainActivity.refreshPending) {
                    mainActivity.runOnUiThread(new AlertRunnable(mainActivity, ex));
                }
            }
        }
        catch (Exception ex2) {
            ErrorLogger.log(this, ex2);
        }
    }

    /**
     * Registers a callback for one event class and creates that class's list on first use. A
     * callback already in the list is not added twice, so each dispatch calls it once for that
     * class.
     */
    public final void addListener(final Class clazz, final EventCallback callback) {
        synchronized (this.listeners) {
            CallbackList list;
            if ((list = (CallbackList) this.listeners.get(clazz)) == null) {
                list = new CallbackList();
                this.listeners.put(clazz, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    /**
     * Returns null for a setting that has never been received.
     */
    public final String getEnv(final EnvSetting envSetting) {
        return (String) this.envMap.get(envSetting);
    }

    /**
     * True only when a task exists, is in state 3 and has not been stopped. The field is read once
     * into a local, so a concurrent stopTask cannot null it between the checks.
     */
    public final boolean isTaskRunning() {
        final NetTask currentTask = this.currentTask;
        return currentTask != null && currentTask.state == 3 && !currentTask.stopped;
    }

    /**
     * Reads the subtype, then a type code. Each branch must consume exactly the fields its packet
     * layout holds, in order, so reads whose values are discarded still advance the reader to the
     * next field. An unknown subtype is logged and dropped. An unknown code inside a subtype
     * throws EnumFromIntException, which onPacketReceived logs.
     */
    public final void handleDataPacket(final PacketReader packetReader) throws EnumFromIntException {
        DataSubType dataSubType;
        try {
            dataSubType = DataSubType.fromValue(packetReader.readInt());
        }
        catch (Exception ex) {
            ErrorLogger.log(this, ex);
            return;
        }
        if (dataSubType == DataSubType.SDT_REQUEST) {
            final int code = packetReader.readInt();
            // The investing event's join reply comes under the join request's own code (trader
            // request 27), standing at its int result.
            if (code == AppEnums.traderRequestToWire(27)) {
                this.dispatch(InvestingJoinEvent.class, packetReader, null);
                return;
            }
            // Request codes arrive offset by AppValues.requestOffset. With an offset of 100, a code
            // of 103 selects RequestType.values()[3]. An index outside the enum is thrown, not
            // clamped.
            final int index = code - AppValues.requestOffset;
            if (index < 0 || index >= RequestType.values().length) {
                throw new EnumFromIntException(AppEnums.concat("calculated index = ", index), code);
            }
            final RequestType requestType = RequestType.values()[code - AppValues.requestOffset];
            try {
                // A request to reconnect elsewhere carries the server id, host and port, in that
                // order.
                if (requestType == RequestType.BDN_SERVER_REQ_CHANGE_CONNECTING_SERVER) {
                    final String serverId = packetReader.readString();
                    final String host = packetReader.readString();
                    final int port = packetReader.readInt();
                    // An empty server id falls back to 'A'; for example, a server id of "B2" is
                    // stored as "B".
                    final char serverKey = serverId.length() > 0 ? serverId.charAt(0) : 'A';
                    final String loginId = this.loginId;
                    // Stores the first letter of the server id under a key bound to the current login
                    FeatureFlags.putString("5IA02AQPSAA0B7L7A0FYL3A0FYB7L6B4A5A0_" + loginId, String.valueOf(serverKey), true);
                    // Listeners receive the host as the target and the port as the data.
                    this.dispatch(ConnectingServerEvent.class, host, port);
                }
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        else if (dataSubType == DataSubType.SDT_NOTIFY) {
            final ServerNotifyType notifyType = ServerNotifyType.fromCode(packetReader.readInt());
            if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_CLIENT_INFO_UPDATED) {
                // The client info is parsed into a throwaway BaseSession first, so a read error
                // leaves this session's fields unchanged. Only after a full parse are the fields
                // copied across.
                final BaseSession baseSession = new BaseSession();
                baseSession.readClientInfo(packetReader);
                this.clientId = baseSession.clientId;
                this.clientName = baseSession.clientName;
                this.clientLevel = baseSession.clientLevel;
                this.balance = baseSession.balance;
                this.deposit = baseSession.deposit;
                this.margin = baseSession.margin;
                this.profit = baseSession.profit;
                // The credit fields and the loan amount are copied only when extendedStats is on;
                // otherwise they keep their earlier values.
                if (AppConfig.extendedStats) {
                    this.creditLimit = baseSession.creditLimit;
                    this.creditUsed = baseSession.creditUsed;
                }
                this.commission = baseSession.commission;
                if (AppConfig.extendedStats) {
                    this.loanAmount = baseSession.loanAmount;
                }
                this.status = baseSession.status;
                this.agentId = baseSession.agentId;
                this.groupId = baseSession.groupId;
                this.loginTime = baseSession.loginTime;
                this.expireTime = baseSession.expireTime;
                this.memo = baseSession.memo;
                this.accountType = baseSession.accountType;
                this.realizedProfit = baseSession.realizedProfit;
                this.availableAmount = baseSession.availableAmount;
                this.bankName = baseSession.bankName;
                this.bankAccount = baseSession.bankAccount;
                this.bankOwner = baseSession.bankOwner;
                this.mileage = baseSession.mileage;
                this.overnight = baseSession.overnight;
                this.contractMultiplier = baseSession.contractMultiplier;
                this.leverageStatus = baseSession.leverageStatus;
                this.userInfo = baseSession.userInfo;
                // If checkEnd throws, the fields above have already been replaced but no
                // AccountEvent is dispatched.
                packetReader.checkEnd();
                this.dispatch(AccountEvent.class, null, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_SERVER_PARAMS) {
                // Passing true keeps the saved bank account and lets main-banner listeners be
                // notified. loadEnvironment creates the registry only when it reaches the end
                // marker, so this check covers a failed read.
                this.loadEnvironment(packetReader, true);
                this.dispatch(AccountEvent.class, null, null);
                if (ValueTypeRegistry.instance == null) {
                    ValueTypeRegistry.instance = new ValueTypeRegistry();
                }
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_REGISTER_RESULT) {
                try {
                    // The first int is skipped. The result code and message string go to listeners
                    // as the target and the data.
                    packetReader.readInt();
                    this.dispatch(RegisterResultEvent.class, packetReader.readInt(), packetReader.readString());
                }
                catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_CODE) {
                // If the product table fails to load, the branch ends and no CodeEvent is sent.
                if (!ProductLoader.getInstance().load(packetReader)) {
                    return;
                }
                this.dispatch(CodeEvent.class, null, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_CONTRACTED_ORDER) {
                // Ignored; nothing further is read from the packet.
                return;
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_ORDER_CONTRACTS) {
                OrderAction action;
                // Totals are zeroed and the list is cleared before reading, so a failure partway
                // leaves a partial list and no event. Holding the orderContracts lock keeps
                // findPosition from seeing the list half built.
                synchronized (this.orderContracts) {
                    final TradeStatistics orderSummary = this.orderSummary;
                    final LinkedList orderContracts = this.orderContracts;
                    try {
                        orderSummary.count = 0L;
                        orderSummary.totalVolume = 0L;
                        orderSummary.totalAmount = 0L;
                        orderContracts.clear();
                        packetReader.readString();
                        packetReader.readString();
                        final int productCode = packetReader.readInt();
                        // The lookup results are unused, but the calls still consume their ints
                        // and can throw on an unknown code.
                        ProductLoader.getInstance().findById(productCode);
                        Market.fromIndex(packetReader.readInt());
                        action = OrderAction.fromIndex(packetReader.readInt());
                        for (int count = packetReader.readInt(), i = 0; i < count; ++i) {
                            final OrderDetail orderDetail = new OrderDetail();
                            orderDetail.parse(packetReader);
                            // addFirst reverses the packet order: contracts sent as A, B, C are
                            // stored as C, B, A.
                            orderContracts.addFirst(orderDetail);
                        }
                        // Five longs follow the items; only the first, second and fourth are kept.
                        orderSummary.count = packetReader.readLong();
                        orderSummary.totalVolume = packetReader.readLong();
                        packetReader.readLong();
                        orderSummary.totalAmount = packetReader.readLong();
                        packetReader.readLong();
                        // Three more longs are present only when extendedStats is on, so this flag
                        // must match the server's layout or every later field is misread.
                        if (AppConfig.extendedStats) {
                            packetReader.readLong();
                            packetReader.readLong();
                            packetReader.readLong();
                        }
                    }
                    catch (Exception ex) {
                        ErrorLogger.log(Config.class, ex);
                        return;
                    }
                }
                // Dispatched outside the lock, with the order action as the target.
                this.dispatch(OrderContractsEvent.class, action, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_ORDER_OUTSTANDING) {
                OrderOutstanding selected;
                // orderNum names the order this update is about.
                synchronized (this.outstandingOrders) {
                    final OrderOutstandingListMap outstandingOrders = this.outstandingOrders;
                    try {
                        outstandingOrders.clear();
                        final int orderNum = packetReader.readInt();
                        final int count = packetReader.readInt();
                        selected = null;
                        for (int j = 0; j < count; ++j) {
                            final OrderOutstanding orderOutstanding = new OrderOutstanding();
                            orderOutstanding.parse(packetReader);
                            OrderOutstandingList list;
                            // Entries are grouped by product code, and each code's list is created
                            // the first time that code appears.
                            if ((list = (OrderOutstandingList) outstandingOrders.get(orderOutstanding.code)) == null) {
                                list = new OrderOutstandingList();
                                outstandingOrders.put(orderOutstanding.code, list);
                            }
                            list.add(orderOutstanding);
                            // selected ends as the last entry, in packet order, that either has
                            // that number or is fully filled. For example, with entries #5 (2
                            // remaining), #7 (0 remaining) and #9 (3 remaining), orderNum 9
                            // selects #9 and orderNum 4 selects #7. It stays null if no entry
                            // matches.
                            if (orderNum == orderOutstanding.orderNum || orderOutstanding.volumeRemain == 0) {
                                selected = orderOutstanding;
                            }
                        }
                    }
                    catch (Exception ex) {
                        ErrorLogger.log(Config.class, ex);
                        return;
                    }
                }
                this.outstandingOrders.toString();
                this.dispatch(OutstandingOrdersEvent.class, selected, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_PROFIT_UPDATED) {
                // Only the count is replaced; totalVolume and totalAmount keep their values from
                // the last ORDER_CONTRACTS packet.
                final TradeStatistics orderSummary = this.orderSummary;
                boolean replaced = false;
                try {
                    orderSummary.count = packetReader.readLong();
                    packetReader.readLong();
                    if (AppConfig.extendedStats) {
                        packetReader.readLong();
                        packetReader.readLong();
                        packetReader.readLong();
                    }
                    // A nonzero int flags an attached OrderDetail.
                    if (packetReader.readInt() != 0) {
                        final OrderDetail orderDetail = new OrderDetail();
                        if (orderDetail.parse(packetReader)) {
                            final LinkedList orderContracts = this.orderContracts;
                            // Replace the stored contract that has the same code
                            final Iterator iterator = orderContracts.iterator();
                            while (iterator.hasNext()) {
                                final OrderDetail existing = (OrderDetail) iterator.next();
                                // Only the first stored contract with the same code is swapped, at
                                // its own index, so list order is kept. A detail for a product not
                                // already in the list is dropped.
                                if (orderDetail.code == existing.code) {
                                    final int index = orderContracts.indexOf(existing);
                                    orderContracts.remove(index);
                                    orderContracts.add(index, orderDetail);
                                    replaced = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    ErrorLogger.log(Config.class, ex);
                    return;
                }
                this.dispatch(ProfitUpdateEvent.class, null, null);
                // OrderContractsEvent follows ProfitUpdateEvent only when a stored contract was
                // replaced.
                if (replaced) {
                    this.dispatch(OrderContractsEvent.class, null, null);
                }
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_NOTICES) {
                // The leading int is skipped. A notice that fails to parse is left out but still
                // counts toward the loop, and the list is then sorted by Notice's natural order.
                packetReader.readInt();
                final int count = packetReader.readInt();
                this.notices.clear();
                this.newNotices.clear();
                for (int k = 0; k < count; ++k) {
                    final Notice notice = new Notice();
                    if (notice.parse(packetReader)) {
                        this.notices.add(notice);
                    }
                }
                Collections.sort(this.notices);
                // A null target lets listeners tell a full refresh apart from the single-notice
                // event below, which carries the notice itself.
                this.dispatch(NoticeEvent.class, null, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_NEW_NOTICE) {
                final Notice notice = new Notice();
                if (!notice.parse(packetReader)) {
                    return;
                }
                // The newest notice goes first.
                this.newNotices.add(0, notice);
                this.dispatch(NoticeEvent.class, notice, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_USER_ACTION_LOG
                    || notifyType == ServerNotifyType.BDN_SERVER_NOTF_RCMD_EACHDAY_PROFIT
                    || notifyType == ServerNotifyType.BDN_SERVER_NOTF_OPTIONS_TABLE) {
                return;
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_CLIENT_EVENT_INFO) {
                packetReader.readInt();
                // After one int is skipped, listeners receive the reader itself, positioned at the
                // event data, and read the rest directly from it.
                this.dispatch(ClientEventInfoEvent.class, packetReader, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_ORDER_HISTORY) {
                packetReader.readInt();
                // A fresh OrderHistory is built per packet, so each event carries its own object.
                final OrderHistory orderHistory = new OrderHistory();
                boolean complete = false;
                try {
                    orderHistory.clear();
                    packetReader.readInt();
                    orderHistory.count = packetReader.readInt();
                    orderHistory.totalRealProfit = packetReader.readLong();
                    orderHistory.totalProfit = packetReader.readLong();
                    orderHistory.totalFee = packetReader.readLong();
                    int read = 0;
                    while (read < orderHistory.count) {
                        final OrderHistoryItem orderHistoryItem = new OrderHistoryItem();
                        if (!orderHistoryItem.parse(packetReader)) {
                            break;
                        }
                        orderHistory.add(orderHistoryItem);
                        ++read;
                    }
                    // The history is sent only when all count items parsed. For example, with
                    // count 3 and a failure on the second item, the loop stops at read 1 and
                    // nothing is sent. A count of 0 sends an empty history.
                    complete = read >= orderHistory.count;
                }
                catch (Exception ex) {
                    ErrorLogger.log(orderHistory, ex);
                }
                if (!complete) {
                    return;
                }
                this.dispatch(OrderHistoryEvent.class, orderHistory, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_BANKING_HISTORY) {
                packetReader.readInt();
                final BankingHistory bankingHistory = new BankingHistory();
                boolean complete = false;
                try {
                    bankingHistory.clear();
                    packetReader.readInt();
                    bankingHistory.count = packetReader.readInt();
                    int read = 0;
                    while (read < bankingHistory.count) {
                        final BankingHistoryItem bankingHistoryItem = new BankingHistoryItem();
                        boolean parsed;
                        try {
                            // Each item is six strings read in this order; a failure in any of
                            // them logs it and stops the loop, which leaves complete false.
                            bankingHistoryItem.requestTime = packetReader.readString();
                            bankingHistoryItem.bankingType = packetReader.readString();
                            bankingHistoryItem.requestAmount = packetReader.readString();
                            bankingHistoryItem.allowTime = packetReader.readString();
                            bankingHistoryItem.allowAmount = packetReader.readString();
                            bankingHistoryItem.memo = packetReader.readString();
                            parsed = true;
                        }
                        catch (Exception ex) {
                            ErrorLogger.log(bankingHistoryItem, ex);
                            parsed = false;
                        }
                        if (!parsed) {
                            break;
                        }
                        bankingHistory.add(bankingHistoryItem);
                        ++read;
                    }
                    complete = read >= bankingHistory.count;
                }
                catch (Exception ex) {
                    ErrorLogger.log(bankingHistory, ex);
                }
                if (!complete) {
                    return;
                }
                this.dispatch(BankingHistoryEvent.class, bankingHistory, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_EACHDAY_PROFIT) {
                packetReader.readInt();
                final EachDayProfit eachDayProfit = new EachDayProfit();
                boolean complete = false;
                try {
                    eachDayProfit.clear();
                    // mode is passed to every item parse, so the item layout depends on it.
                    eachDayProfit.mode = packetReader.readInt();
                    eachDayProfit.count = packetReader.readInt();
                    // The first item carries the summary values
                    final EachDayProfitItem summaryItem = new EachDayProfitItem();
                    // count includes the summary item, so the loop starts at read = 1; a count of
                    // 4 means the summary plus three days. If the summary fails to parse, complete
                    // stays false. With a count of 0 or 1, only the summary is read and the event
                    // is sent with no day items.
                    if (summaryItem.parse(packetReader, eachDayProfit.mode)) {
                        eachDayProfit.profit = summaryItem.profit;
                        eachDayProfit.realProfit = summaryItem.realProfit;
                        eachDayProfit.fee = summaryItem.fee;
                        int read = 1;
                        while (read < eachDayProfit.count) {
                            final EachDayProfitItem eachDayProfitItem = new EachDayProfitItem();
                            if (!eachDayProfitItem.parse(packetReader, eachDayProfit.mode)) {
                                break;
                            }
                            eachDayProfit.add(eachDayProfitItem);
                            ++read;
                        }
                        complete = read >= eachDayProfit.count;
                    }
                }
                catch (Exception ex) {
                    ErrorLogger.log(eachDayProfit, ex);
                }
                if (!complete) {
                    return;
                }
                this.dispatch(EachDayProfitEvent.class, eachDayProfit, null);
            }
            else if (notifyType == ServerNotifyType.BDN_SERVER_NOTF_RCMD_CLIENT_INFO_LIST
                    || notifyType == ServerNotifyType.BDN_SERVER_NOTF_ORDER_ACTION_LOG
                    || notifyType != ServerNotifyType.BDN_SERVER_NOTF_ENABLE_ORDER_VOLUME) {
                return;
            }
            else {
                // Each entry holds an int, a product code, a market, a long, then the maximum sell
                // and maximum buy. A pair is dispatched only when the product code is known. A
                // read failure logs the error and skips that entry's dispatch, but the loop goes
                // on reading from wherever the reader stopped.
                for (int count = packetReader.readInt(), i = 0; i < count; ++i) {
                    final CountPair pair = new CountPair();
                    boolean found;
                    try {
                        packetReader.readInt();
                        final int productCode = packetReader.readInt();
                        Market.fromIndex(packetReader.readInt());
                        packetReader.readLong();
                        pair.maxSell = packetReader.readInt();
                        pair.maxBuy = packetReader.readInt();
                        found = (ProductLoader.getInstance().findById(productCode) != null);
                    }
                    catch (Exception ex) {
                        ErrorLogger.log(pair, ex);
                        found = false;
                    }
                    if (found) {
                        this.dispatch(CountPairEvent.class, pair, null);
                    }
                }
            }
        }
        else if (dataSubType == DataSubType.SDT_CURRENT_NOTIFY) {
            final CurrentNotifyType currentType = CurrentNotifyType.fromValue(packetReader.readInt());
            // Market-eye notices are parsed before dispatch, and nothing is sent if the parse
            // fails. Every other current type goes to NotifyListener handlers with the raw reader.
            if (currentType == CurrentNotifyType.BDN_CURRENT_NOTF_MARKET_EYE) {
                final MarketEyeNotice marketEye = new MarketEyeNotice();
                if (marketEye.parse(packetReader)) {
                    this.dispatchCurrent(MarketListener.class, currentType, packetReader, marketEye);
                }
            }
            else {
                this.dispatchCurrent(NotifyListener.class, currentType, packetReader, null);
            }
        }
        else if (dataSubType == DataSubType.SDT_ORDER_EVENT) {
            // The event type is read once here only to check it, then the buffer is
            // moved back so the full parse below starts again at that same type field.
            OrderEventType.fromCode(packetReader.readInt());
            // Step back over the event type that was just read
            final int position = packetReader.position() - 4;
            ((Buffer) packetReader.buffer).position(position);
            final OrderEventInfo orderEventInfo = new OrderEventInfo();
            boolean valid = true;
            try {
                // The fields are read in this order: type, three skipped ints, product code, side,
                // a data type code that is only validated, a string, volume, a string, the price
                // string, the state code and a final int.
                orderEventInfo.type = OrderEventType.fromCode(packetReader.readInt());
                packetReader.readInt();
                packetReader.readInt();
                packetReader.readInt();
                final int productCode = packetReader.readInt();
                orderEventInfo.code = ProductLoader.getInstance().findById(productCode);
                orderEventInfo.side = OrderSide.fromCode(packetReader.readInt());
                DataType.checkCode(packetReader.readInt());
                packetReader.readString();
                orderEventInfo.volume = packetReader.readInt();
                packetReader.readString();
                orderEventInfo.price = packetReader.readString();
                final int stateCode = packetReader.readInt();
                // The state code is shifted up by one to index orderEventStates, so a code of -1
                // maps to index 0. An out-of-range code throws, and the catch below marks the
                // event invalid.
                final int index = stateCode + 1;
                if (index < 0 || index >= AppEnums.orderEventStates().length) {
                    throw new EnumFromIntException("calculated index = " + index, stateCode);
                }
                final int state = AppEnums.orderEventStates()[index];
                packetReader.readInt();
                // If the product code is unknown, no event is sent.
                if (orderEventInfo.code == null) {
                    valid = false;
                }
            }
            catch (Exception ex) {
                ErrorLogger.log(orderEventInfo, ex);
                valid = false;
            }
            if (valid) {
                if (orderEventInfo.type == OrderEventType.OT_CONTRACT) {
                    // Vibrate once when an order is contracted
                    final Context context = AppContext.context;
                    // The vibrator is looked up once and cached in AppContext. From API level 31
                    // it is reached through VibratorManager; on older levels it comes straight
                    // from the vibrator service.
                    if (AppContext.vibrator == null) {
                        AppContext.vibrator = Build.VERSION.SDK_INT >= 31
                                ? ((VibratorManager) context.getSystemService("vibrator_manager")).getDefaultVibrator()
                                : (Vibrator) context.getSystemService("vibrator");
                    }
                    // Vibrates for 500 ms at the device's default amplitude (-1).
                    AppContext.vibrator.vibrate(VibrationEffect.createOneShot(500L, -1));
                }
                // Every valid order event is dispatched, whatever its type, after any vibration.
                this.dispatch(OrderEvent.class, orderEventInfo, null);
            }
        }
    }

    /**
     * An unknown kind is logged and dropped. Otherwise the code, level, title and body are read in
     * that order, and a MessageEvent is sent only if all four read without error.
     */
    public final void handleMessagePacket(final PacketReader packetReader) {
        MessageKind kind;
        try {
            kind = MessageKind.fromCode(packetReader.readInt());
        }
        catch (Exception ex) {
            ErrorLogger.log(this, ex);
            return;
        }
        final NoticeMessage noticeMessage = new NoticeMessage();
        boolean parsed = true;
        try {
            noticeMessage.kind = kind;
            noticeMessage.code = packetReader.readInt();
            noticeMessage.level = packetReader.readInt();
            noticeMessage.title = packetReader.readString();
            noticeMessage.body = packetReader.readString();
        }
        catch (Exception ex) {
            ErrorLogger.log(noticeMessage, ex);
            parsed = false;
        }
        if (!parsed) {
            return;
        }
        this.dispatch(MessageEvent.class, noticeMessage, null);
    }

    /**
     * Forwards the status, login result and request name to the listener; the exception argument
     * is not passed on. Anything the listener throws is logged here.
     */
    public final void notifyTaskError(final NetTaskStatus netTaskStatus, final LoginResult loginResult, final String requestName, final Exception ex) {
        try {
            if (this.listener != null) {
                this.listener.onTaskFinished(this, netTaskStatus, loginResult, requestName);
            }
        }
        catch (Exception ex2) {
            ErrorLogger.log(this, ex2);
        }
    }

    public final void dispatchCurrent(final Class clazz, final CurrentNotifyType notifyType, final PacketReader packetReader, final MarketEyeNotice marketEye) {
        AbstractCollection list;
        // Only the lookup is locked; the listeners run outside the lock.
        synchronized (this.handlers) {
            list = (ListenerList) this.handlers.get(clazz);
        }
        if (list != null && list.size() > 0) {
            // Each listener reads from the same start position
            final int start = packetReader.position();
            for (NotifyListener netListener : (AbstractCollection<NotifyListener>) list) {
                ((OrderSession) netListener).onNotify(notifyType, packetReader);
                ((Buffer) packetReader.buffer).position(start);
            }
        }
    }

    public final void dispatch(final Class clazz, final Object target, final Object data) {
        AbstractCollection list;
        // Only the lookup is locked. Callbacks then run on the calling thread in list order, each
        // receiving the event class, target and data.
        synchronized (this.listeners) {
            list = (CallbackList) this.listeners.get(clazz);
        }
        if (list != null && list.size() > 0) {
            for (EventCallback eventCallback : (AbstractCollection<EventCallback>) list) {
                eventCallback.onEvent(clazz, target, data);
            }
        }
    }

    /**
     * The held position in a product, from the contracts last received; null when there is none.
     */
    public final OrderDetail findPosition(final ProductCode code) {
        // Locked on orderContracts like the ORDER_CONTRACTS rebuild, so it never sees the list
        // half cleared. It returns the first match in list order, compared with equals.
        synchronized (this.orderContracts) {
            for (final Object item : this.orderContracts) {
                final OrderDetail detail = (OrderDetail) item;
                if (detail.code != null && detail.code.equals(code)) {
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * With no current task the packet is dropped without error, so callers get no sign that
     * nothing was sent.
     */
    public final void sendPacket(final PacketBuilder packetBuilder) {
        final NetTask currentTask = this.currentTask;
        if (currentTask != null) {
            currentTask.send(packetBuilder);
        }
    }

    /**
     * Expects client info, then a notify type that must be CODE, then the product table; any other
     * type or a failed load throws CodeRecvException. Unlike the CODE branch in handleDataPacket,
     * this reads client info straight into this session and dispatches nothing.
     */
    public final void handleCodePacket(final PacketReader packetReader) throws EnumFromIntException, CodeRecvException {
        this.readClientInfo(packetReader);
        final ServerNotifyType notifyType = ServerNotifyType.fromCode(packetReader.readInt());
        if (notifyType != ServerNotifyType.BDN_SERVER_NOTF_CODE) {
            throw new CodeRecvException("cmd != BDN_SERVER_NOTIFY_TYPE.BDN_SERVER_NOTF_CODE, cmd = " + notifyType);
        }
        if (!ProductLoader.getInstance().load(packetReader)) {
            throw new CodeRecvException("initRecvCodeManager return false");
        }
    }

    /**
     * Reads pairs of setting code and string up to the ENV_COUNT marker, then one trade API code.
     * It then copies selected settings into ValueTypeRegistry and FeatureFlags. update is true
     * when called for SERVER_PARAMS pushes.
     */
    public final boolean loadEnvironment(final PacketReader packetReader, final boolean update) {
        try {
            while (true) {
                final EnvSetting setting = EnvSetting.decode(packetReader.readInt());
                // Settings are read until the ENV_COUNT marker
                if (setting != EnvSetting.ENV_COUNT) {
                    // A setting repeated within the packet keeps its last value.
                    this.envMap.put(setting, packetReader.readString());
                    continue;
                }
                try {
                    // If this read fails, the exception is ignored, apiInfoLoaded is left as it
                    // was, and the rest of the method still runs.
                    final int apiCode = packetReader.readInt();
                    this.apiInfoLoaded = true;
                    TradeApi tradeApi = TradeApi.TRDAPI_XING;
                    // Code 1 sets the first API constant and code 2 the second. Any other code
                    // changes nothing in AppConfig, though apiInfoLoaded is already true.
                    if (apiCode != 1) {
                        tradeApi = TradeApi.TRDAPI_HFCOMM;
                        if (apiCode == 2) {
                            AppConfig.setTradeApi(tradeApi);
                        }
                    }
                    else {
                        AppConfig.setTradeApi(tradeApi);
                    }
                }
                catch (Exception ex) {
                }
                if (ValueTypeRegistry.instance == null) {
                    ValueTypeRegistry.instance = new ValueTypeRegistry();
                }
                final ValueTypeRegistry registry = ValueTypeRegistry.instance;
                final String bannerEnable = (String) this.envMap.get(EnvSetting.ENV_LOGIN_BANNER_ENABLE);
                // Registry values are only written when a setting is present; they are never
                // cleared.
                if (bannerEnable != null) {
                    registry.values.put(ValueType.BCFG_LOGIN_BANNER_ENABLE, bannerEnable);
                }
                final String bannerText = (String) this.envMap.get(EnvSetting.ENV_LOGIN_BANNER_STRING);
                if (bannerText != null) {
                    registry.values.put(ValueType.BCFG_LOGIN_BANNER_STRING, bannerText);
                }
                final String bannerColor = (String) this.envMap.get(EnvSetting.ENV_LOGIN_BANNER_COLOR);
                if (bannerColor != null) {
                    registry.values.put(ValueType.BCFG_LOGIN_BANNER_COLOR, bannerColor);
                }
                // The three banner values go to FeatureFlags even when null, unlike the registry
                // writes above.
                FeatureFlags.putString("P9HZSABSIZRIA1CUA0AVA1X8I7BRCUI7A1AVA0SAI7", bannerEnable, false);
                FeatureFlags.putString("TBF56AG1AUA5G32HF5FYG3VXMWG62HGYG2G6A5G3AU", bannerText, false);
                FeatureFlags.putString("XNHX3II0HX3HIYJZHSH6IYTXHZ1IJZHRI03II01I", bannerColor, true);
                final String homePage = (String) this.envMap.get(EnvSetting.ENV_HOME_PAGE);
                if (homePage != null) {
                    registry.values.put(ValueType.BCFG_HOME_PAGE, homePage);
                }
                final String themeType = (String) this.envMap.get(EnvSetting.ENV_CLIENT_THEME_TYPE);
                if (themeType != null) {
                    registry.values.put(ValueType.BCFG_CLIENT_THEME_TYPE, themeType);
                }
                // The login's environment gives the bank account later ones are compared with.
                if (!update) {
                    this.savedBankAccount = (String) this.envMap.get(EnvSetting.ENV_BANK_ACCOUNT);
                }
                final String disabled = (String) this.envMap.get(EnvSetting.ENV_STOCKS_DISABLES);
                // For example, " A1, ,B2,A1" yields {A1, B2}. The set is rebuilt only when the
                // setting exists. Because envMap keeps old values, a later packet without it
                // reparses the earlier string.
                if (disabled != null) {
                    this.stockDisables.clear();
                    final String[] split = disabled.split(",");
                    for (int length = split.length, i = 0; i < length; ++i) {
                        final String trim = split[i].trim();
                        if (trim.length() > 0) {
                            this.stockDisables.add(trim);
                        }
                    }
                }
                // Sent only on updates, and only when any of the six main-banner settings has ever
                // been received. Because envMap keeps old values, once one banner setting arrives,
                // every later update sends this event.
                if (update && (this.envMap.get(EnvSetting.ENV_MAIN_BANNER_ENABLE) != null
                        || this.envMap.get(EnvSetting.ENV_MAIN_BANNER_STRING) != null
                        || this.envMap.get(EnvSetting.ENV_MAIN_BANNER_COLOR) != null
                        || this.envMap.get(EnvSetting.ENV_MAIN_BANNER2_ENABLE) != null
                        || this.envMap.get(EnvSetting.ENV_MAIN_BANNER2_STRING) != null
                        || this.envMap.get(EnvSetting.ENV_MAIN_BANNER2_COLOR) != null)) {
                    this.dispatch(MainBannerEvent.class, null, null);
                }
                // Returns true once the marker is reached; false comes only from the outer catch.
                return true;
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(this, ex);
            return false;
        }
    }

    /**
     * Removes the callback from every event class's list; lists left empty stay in the map.
     */
    public final void removeListener(final EventCallback eventCallback) {
        synchronized (this.listeners) {
            final Iterator<CallbackList> iterator = ((Collection<CallbackList>) this.listeners.values()).iterator();
            while (iterator.hasNext()) {
                iterator.next().remove(eventCallback);
            }
        }
    }

    public final void sendOrder(final CodeMarketPair codeMarketPair, final OrderSide side, final int amountFieldType, final String price, final String quantity) {
        try {
            // Only thousands separators in the price are stripped; for example, "1,234.5" becomes
            // "1234.5", while the quantity passes unchanged. A null price throws, and the error is
            // logged like any build or send failure.
            final String plainPrice = price.replace(",", "");
            final PacketBuilder packetBuilder = new PacketBuilder();
            packetBuilder.writeOrderEntry(codeMarketPair, side, amountFieldType, plainPrice, quantity);
            this.sendPacket(packetBuilder);
        }
        catch (Exception ex) {
            ErrorLogger.log(this, ex);
        }
    }

    public final void sendMessage(final String text) {
        // Plain text is sent as a notice with empty product fields and the POS_NONE side.
        this.sendNotice(text, "", "", OrderSide.POS_NONE, "");
    }

    public final boolean sendNotice(final String text, final String productName, final String price, final OrderSide side, final String volume) {
        // Returns false for any null argument without sending. True means the packet was built and
        // handed to sendPacket, which still drops it if no task is running.
        if (text == null || productName == null || price == null || side == null || volume == null) {
            return false;
        }
        try {
            final PacketBuilder packetBuilder = new PacketBuilder();
            // A fixed marker character is put in front of the text.
            packetBuilder.writeTraderNotify("\u24dc " + text, productName, price, side, volume);
            this.sendPacket(packetBuilder);
            return true;
        }
        catch (Exception ex) {
            ErrorLogger.log(this, ex);
            return false;
        }
    }

    public final void sendQuery(final String requestName, final String itemCode) {
        try {
            final PacketBuilder packetBuilder = new PacketBuilder();
            // Build or send errors are logged, and the caller is not told.
            packetBuilder.writeRequestNamed(requestName, itemCode);
            this.sendPacket(packetBuilder);
        }
        catch (Exception ex) {
            ErrorLogger.log(this, ex);
        }
    }

    /**
     * Asks the server for the client event page; the answer comes as CLIENT_EVENT_INFO.
     */
    public final void requestEvent() {
        try {
            final PacketBuilder packetBuilder = new PacketBuilder();
            packetBuilder.writeNotifyEmpty();
            this.sendPacket(packetBuilder);
        }
        catch (Exception ex) {
            ErrorLogger.log(this, ex);
        }
    }

    /**
     * Asks for the daily profit between two days, given as Excel serial dates.
     */
    public final void sendRequestDecimalClaims(final BigDecimal from, final BigDecimal to) {
        try {
            final PacketBuilder packetBuilder = new PacketBuilder();
            packetBuilder.writeRequestDecimals(from, to);
            this.sendPacket(packetBuilder);
        }
        catch (Exception ex) {
            ErrorLogger.log(this, ex);
        }
    }

    /**
     * If a task is running, it is stopped with NEW_START status, and a ConnectionFollowUp is
     * posted to retry in 2000 ms instead of starting now. stopTask clears the listener, so the
     * follow-up is given the listener and credentials again.
     */
    public final void startTask(final TaskListener listener, final String loginId, final String loginToken) {
        if (this.currentTask != null) {
            this.stopTask(NetTaskStatus.NET_TASK_STOP_FOR_NEW_START);
            AppContext.postDelayed(new ConnectionFollowUp(this, listener, loginId, loginToken, 3), 2000L);
            return;
        }
        this.listener = listener;
        this.loginId = loginId;
        this.loginToken = loginToken;
        (this.currentTask = new PushLoginTask(1)).start(this);
    }

    /**
     * Connects without credentials, setting loginId and loginToken to empty. It uses the same
     * stop-and-retry path as startTask, here through a lambda that calls this method again. That
     * retry repeats the check, so a task started in the meantime is stopped in turn.
     */
    public final void startSimpleTask(final TaskListener listener) {
        if (this.currentTask != null) {
            this.stopTask(NetTaskStatus.NET_TASK_STOP_FOR_NEW_START);
            AppContext.postDelayed(() -> startSimpleTask(listener), 2000L);
            return;
        }
        this.listener = listener;
        this.loginId = "";
        this.loginToken = "";
        (this.currentTask = new PushLoginTask(0)).start(this);
    }

    /**
     * The listener and activity are cleared first. The task is then given the status and
     * forgotten, so a later onTaskFinished from it finds it is no longer current and leaves
     * currentTask alone.
     */
    public final void stopTask(final NetTaskStatus netTaskStatus) {
        this.listener = null;
        this.activityRef = null;
        final NetTask currentTask = this.currentTask;
        if (currentTask != null) {
            currentTask.setStatus(netTaskStatus);
        }
        this.currentTask = null;
        this.statusText = "";
    }
}
