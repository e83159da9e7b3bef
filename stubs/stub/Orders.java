// Stands in for the broker's trading server (shared/DESIGN.md point 8): an account's orders,
// positions and balance. A market order fills at once at the current price (MarketData); a limit
// order fills when the price reaches it and rests as outstanding until then; a cancel takes an
// outstanding order off, a liquidation closes a position at the current price. Each change is
// pushed as the order event, the contracts, the outstanding list, the profit update, the orderable
// counts and the account's client info, in the layouts PushHandler reads.
package stub;

import enums.AppEnums;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import config.OrderEventType;
import model.DataSubType;
import model.ServerNotifyType;
import trade.data.DataType;
import trade.data.Market;
import trade.data.OrderAction;

/**
 * Orders come on the push connection as SDT_ORDER (PacketBuilder.writeOrderEntry, writeOrderRecord,
 * writeOrder: the order type as AppEnums.orderTypeToWire(type), then the request id); the account request
 * (writeRequestAccount, SDT_REQUEST AppEnums.traderRequestToWire(17)) is answered with the product's orderable counts.
 */
public final class Orders {
    static final int DATA = Connection.DATA;
    // Order types (PacketBuilder.orderType) on the wire
    static final int NEW = AppEnums.orderTypeToWire(1), CANCEL = AppEnums.orderTypeToWire(3), CANCEL_ALL = AppEnums.orderTypeToWire(4), LIQUIDATE = AppEnums.orderTypeToWire(5);
    static final int ACCOUNT_REQUEST = AppEnums.traderRequestToWire(17);
    // writeOrderEntry's price-type field: limit and market (PacketBuilder.resolveAmountFieldType)
    static final int LIMIT = 0, MARKET = 1;
    /** Margin a lot: its value at the current price times this rate, divided by the account's leverage. */
    public static final BigDecimal MARGIN_RATE = new BigDecimal("0.1");

    /** An order resting until its price is reached. */
    public static final class Open {
        public int number, codeId, market, volume, remaining;
        public char side;
        public String price;
        History.Order record;
    }

    /** A position: its side, lots and average price. */
    public static final class Holding {
        public int codeId, market, volume;
        public char side;
        public BigDecimal average;
    }

    /** One account's trading state; the amounts in won are worked out after every change. */
    public static final class Book {
        public final List<Open> open = new ArrayList<>();
        public final Map<Integer, Holding> held = new LinkedHashMap<>();
        // realised profit of the session, evaluated profit of the positions, margin they hold
        public long realized, profit, margin;
        Thread watcher;
    }

    private Orders() {
    }

    /** Each packet on a push connection: orders and the account request of a logged-in account. */
    static void serve(Connection c, TradingServer server, TradingServer.Account a, ByteBuffer packet) throws IOException {
        ByteBuffer p = packet.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        if (a == null || p.remaining() < 16 || p.getInt() != DATA) return;
        int sub = p.getInt(), type = p.getInt();
        if (sub == DataSubType.SDT_REQUEST.toCode() && type == ACCOUNT_REQUEST) {
            p.getInt();
            p.getInt();
            counts(c, server, a, p.getInt(), p.getInt());
            return;
        }
        if (sub != DataSubType.SDT_ORDER.toCode()) return;
        p.getInt();
        synchronized (a.book) {
            if (type == NEW) {
                String code = Connection.str(p);
                p.getInt();
                int market = p.getInt();
                char side = (char) p.getInt();
                int priceType = p.getInt();
                String price = Connection.str(p);
                int volume = Integer.parseInt(Connection.str(p));
                place(c, server, a, code, market, side, priceType == MARKET ? null : price, volume);
            } else if (type == CANCEL) {
                int number = p.getInt();
                for (Open o : new ArrayList<>(a.book.open)) {
                    if (o.number == number) cancel(c, server, a, o);
                }
            } else if (type == CANCEL_ALL) {
                for (Open o : new ArrayList<>(a.book.open)) cancel(c, server, a, o);
            } else if (type == LIQUIDATE) {
                int codeId = p.getInt();
                for (Holding h : new ArrayList<>(a.book.held.values())) {
                    if (codeId == -1 || h.codeId == codeId) liquidate(c, server, a, h);
                }
            }
        }
    }

    /** A new order: refused outside its market's hours or past the orderable count, filled at once at market, else rests until its price. */
    static void place(Connection c, TradingServer server, TradingServer.Account a, String code, int market, char side,
            String limit, int volume) throws IOException {
        String[] row = server.product(code);
        int codeId = Integer.parseInt(row[8]);
        BigDecimal current = server.market.price(codeId);
        String refusal = current == null ? "시세가 없는 종목입니다." : !open(server, row, market) ? "장 운영시간이 아닙니다."
                : volume <= 0 ? "주문 수량을 확인하세요."
                : volume > orderable(server, a, codeId, side) ? "주문가능금액이 부족합니다." : null;
        if (refusal != null) {
            event(c, OrderEventType.OT_REJECT, 0, codeId, market, side, limit, volume, refusal);
            return;
        }
        History.Order record = new History.Order();
        record.time = LocalDateTime.now();
        record.code = code;
        record.position = side;
        record.state = "접수";
        record.priceType = DataType.marketLabel(limit == null ? 3 : 2);
        record.quantity = volume;
        record.price = limit == null ? "0" : limit;
        record.fillPrice = "";
        record.number = nextNumber(a);
        record.actor = "MTS";
        History.record(a, record);
        Open o = new Open();
        o.number = record.number;
        o.codeId = codeId;
        o.market = market;
        o.side = side;
        o.price = record.price;
        o.volume = o.remaining = volume;
        o.record = record;
        event(c, OrderEventType.OT_NEW, o.number, codeId, market, side, limit, volume, record.price);
        if (limit == null || reached(o, current)) {
            fill(c, server, a, o, current);
        } else {
            a.book.open.add(o);
            changed(c, server, a, codeId, market, OrderAction.act_none, o.number);
            watch(c, server, a);
        }
    }

    /**
     * Whether the order's market is open now by the environment's market times (HHmm, a start
     * after the end running past midnight): a foreign future's, the night market's (EUREX) or the
     * day market's. A market with no times set is open.
     */
    static boolean open(TradingServer server, String[] row, int market) {
        String hours = row[0].equals("X") ? "FOREIGN_FUTURES" : market != Market.MARKET_EUREX.toCode() ? "FUTURES_OPTIONS"
                : row[0].equals("O") ? "NIGHT_OPTIONS" : "NIGHT_FUTURES";
        String start = server.environment.get("ENV_MARKET_TIME_" + hours + "_START");
        String end = server.environment.get("ENV_MARKET_TIME_" + hours + "_END");
        if (start == null || end == null) return true;
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmm"));
        boolean afterStart = now.compareTo(start) >= 0, beforeEnd = now.compareTo(end) < 0;
        return start.compareTo(end) <= 0 ? afterStart && beforeEnd : afterStart || beforeEnd;
    }

    // A buy rests until the price falls to its limit, a sell until it rises to it
    static boolean reached(Open o, BigDecimal current) {
        int compared = current.compareTo(new BigDecimal(o.price));
        return o.side == 'B' ? compared <= 0 : compared >= 0;
    }

    // Fills what is left of the order at the price: the position grows, shrinks or turns.
    private static void fill(Connection c, TradingServer server, TradingServer.Account a, Open o, BigDecimal at)
            throws IOException {
        Book b = a.book;
        int volume = o.remaining;
        o.remaining = 0;
        b.open.remove(o);
        synchronized (a) {
            o.record.filled = volume;
            o.record.fillPrice = at.toPlainString();
            o.record.state = "체결";
        }
        Holding h = b.held.get(o.codeId);
        OrderAction action = OrderAction.act_new;
        int left = volume;
        if (h != null && h.side != o.side) {
            int closed = Math.min(h.volume, volume);
            long realized = value(at.subtract(h.average), closed * (h.side == 'B' ? 1 : -1));
            b.realized += realized;
            a.balance += realized - fee(at, closed);
            h.volume -= closed;
            left -= closed;
            action = h.volume == 0 ? OrderAction.act_all_liquid : OrderAction.act_partial_liquid;
            if (h.volume == 0) {
                b.held.remove(o.codeId);
                h = null;
            }
        }
        if (left > 0) {
            a.balance -= fee(at, left);
            if (h == null) {
                h = new Holding();
                h.codeId = o.codeId;
                h.market = o.market;
                h.side = o.side;
                h.average = BigDecimal.ZERO;
                b.held.put(o.codeId, h);
                if (action != OrderAction.act_new) action = OrderAction.act_reverse;
            }
            h.average = h.average.multiply(BigDecimal.valueOf(h.volume)).add(at.multiply(BigDecimal.valueOf(left)))
                    .divide(BigDecimal.valueOf(h.volume + left), 4, RoundingMode.HALF_UP).stripTrailingZeros();
            h.volume += left;
        }
        event(c, OrderEventType.OT_CONTRACT, o.number, o.codeId, o.market, o.side, o.price, volume, at.toPlainString());
        changed(c, server, a, o.codeId, o.market, action, o.number);
    }

    private static void cancel(Connection c, TradingServer server, TradingServer.Account a, Open o) throws IOException {
        a.book.open.remove(o);
        synchronized (a) {
            o.record.state = "취소";
        }
        event(c, OrderEventType.OT_CANCEL, o.number, o.codeId, o.market, o.side, o.price, o.remaining, o.price);
        o.remaining = 0;
        changed(c, server, a, o.codeId, o.market, OrderAction.act_none, o.number);
    }

    // A liquidation is a market order of the position's size on the other side.
    private static void liquidate(Connection c, TradingServer server, TradingServer.Account a, Holding h) throws IOException {
        String code = server.market.quotes.get(h.codeId).row[2];
        place(c, server, a, code, h.market, h.side == 'B' ? 'S' : 'B', null, h.volume);
    }

    /** The resting orders whose price the market reached are filled, and the profit followed. */
    static void check(Connection c, TradingServer server, TradingServer.Account a) throws IOException {
        synchronized (a.book) {
            for (Open o : new ArrayList<>(a.book.open)) {
                BigDecimal current = server.market.price(o.codeId);
                if (current != null && reached(o, current)) fill(c, server, a, o, current);
            }
            long before = a.book.profit;
            amounts(server, a);
            if (before != a.book.profit) profit(c, a);
        }
    }

    // While the account has orders or positions, its connection is watched as prices move.
    private static void watch(Connection c, TradingServer server, TradingServer.Account a) {
        if (a.book.watcher != null && a.book.watcher.isAlive()) return;
        a.book.watcher = new Thread(() -> {
            try {
                while (a.push == c && (!a.book.open.isEmpty() || !a.book.held.isEmpty())) {
                    Thread.sleep(MarketData.tickMillis);
                    check(c, server, a);
                }
            } catch (IOException | InterruptedException e) {
                // the connection ended
            }
        }, "stand-in orders " + a.id);
        a.book.watcher.setDaemon(true);
        a.book.watcher.start();
    }

    // After a change: the contracts, the outstanding list, the profit, the counts and the client info
    private static void changed(Connection c, TradingServer server, TradingServer.Account a, int codeId, int market,
            OrderAction action, int number) throws IOException {
        amounts(server, a);
        Book b = a.book;
        Connection.Frame f = notify(c, ServerNotifyType.BDN_SERVER_NOTF_ORDER_CONTRACTS).s(a.id).s(a.name).i(codeId).i(market)
                .i(action.ordinal() - OrderAction.OrderAction_Min).i(b.held.size());
        long lots = 0, amount = 0;
        for (Holding h : b.held.values()) {
            detail(f, server, h);
            lots += h.volume;
            amount += value(h.average, h.volume);
        }
        // evaluated profit, lots, positions, their value, margin; then realised profit, balance, available
        f.l(b.profit).l(lots).l(b.held.size()).l(amount).l(b.margin).l(b.realized).l(a.balance).l(available(a)).send();
        f = notify(c, ServerNotifyType.BDN_SERVER_NOTF_ORDER_OUTSTANDING).i(number).i(b.open.size());
        for (Open o : b.open) {
            f.i(o.codeId).i(o.market).i(o.side).i(o.number).s(o.price).s(o.price).i(o.volume).i(o.remaining)
                    .i(0).i(0).s(String.valueOf(o.volume - o.remaining)).i(LIMIT).i(0);
        }
        f.send();
        profit(c, a);
        counts(c, server, a, codeId, market);
        c.sendClientInfo();
        if (!b.held.isEmpty()) watch(c, server, a);
    }

    // OrderDetail.parse: code id, market, side, lots, average price, name, a string, the evaluated profit
    private static void detail(Connection.Frame f, TradingServer server, Holding h) {
        String name = server.market.quotes.get(h.codeId).row[3];
        f.i(h.codeId).i(h.market).i(h.side).i(h.volume).s(h.average.toPlainString()).s(name).s("").l(evaluated(h, server.market.price(h.codeId)));
    }

    private static void profit(Connection c, TradingServer.Account a) throws IOException {
        notify(c, ServerNotifyType.BDN_SERVER_NOTF_PROFIT_UPDATED).l(a.book.profit).l(a.book.realized)
                .l(a.balance).l(a.book.margin).l(available(a)).i(0).send();
    }

    // ENABLE_ORDER_VOLUME: one record (a number, code id, market, the price it was counted at, sell, buy)
    static void counts(Connection c, TradingServer server, TradingServer.Account a, int codeId, int market) throws IOException {
        BigDecimal at = server.market.price(codeId);
        notify(c, ServerNotifyType.BDN_SERVER_NOTF_ENABLE_ORDER_VOLUME).i(1).i(0).i(codeId).i(market)
                .l(at == null ? 0 : at.movePointRight(2).longValue()).i(orderable(server, a, codeId, 'S'))
                .i(orderable(server, a, codeId, 'B')).send();
    }

    /** Lots the account may order on a side: what closes its position plus what its available margin opens. */
    public static int orderable(TradingServer server, TradingServer.Account a, int codeId, char side) {
        BigDecimal at = server.market.price(codeId);
        if (at == null) return 0;
        synchronized (a.book) {
            amounts(server, a);
            Holding h = a.book.held.get(codeId);
            int closing = h != null && h.side != side ? h.volume : 0;
            long lot = margin(at, a);
            return closing + (int) Math.max(0, available(a) / Math.max(1, lot));
        }
    }

    public static long available(TradingServer.Account a) {
        return a.balance + a.book.profit - a.book.margin;
    }

    // The evaluated profit and margin of the positions at the current prices
    static void amounts(TradingServer server, TradingServer.Account a) {
        long profit = 0, margin = 0;
        for (Holding h : a.book.held.values()) {
            BigDecimal at = server.market.price(h.codeId);
            if (at == null) at = h.average;
            profit += evaluated(h, at);
            margin += margin(at, a) * h.volume;
        }
        a.book.profit = profit;
        a.book.margin = margin;
    }

    // A position's evaluated profit in won at the price
    private static long evaluated(Holding h, BigDecimal at) {
        return value(at.subtract(h.average), h.volume * (h.side == 'B' ? 1 : -1));
    }

    static long margin(BigDecimal at, TradingServer.Account a) {
        return value(at.multiply(MARGIN_RATE), 1) / Math.max(1, a.leverage);
    }

    // Points times lots in won
    static long value(BigDecimal points, long lots) {
        return points.multiply(BigDecimal.valueOf(lots * History.POINT_VALUE)).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    static long fee(BigDecimal at, int lots) {
        return at.multiply(BigDecimal.valueOf(lots * History.POINT_VALUE)).multiply(History.FEE_RATE)
                .setScale(0, RoundingMode.HALF_UP).longValue();
    }

    // After the account's last order number (its history's)
    private static int nextNumber(TradingServer.Account a) {
        int last = 0;
        synchronized (a) {
            for (History.Order o : a.orders) last = Math.max(last, o.number);
        }
        return last + 1;
    }

    // SDT_ORDER_EVENT: type, number, original number, market, code id, side, price type, code,
    // lots, limit price, the price (the fill price, or a refusal's message), state, request
    private static void event(Connection c, OrderEventType type, int number, int codeId, int market, char side,
            String limit, int volume, String price) throws IOException {
        c.frame(DATA, DataSubType.SDT_ORDER_EVENT.toCode(), type.toCode(), number, 0, market, codeId).i(side).i(limit == null ? MARKET : LIMIT).s(String.valueOf(codeId)).i(volume)
                .s(limit == null ? "0" : limit).s(price).i(type.toCode() - 1).i(0).send();
    }

    private static Connection.Frame notify(Connection c, ServerNotifyType type) {
        return c.frame(DATA, DataSubType.SDT_NOTIFY.toCode(), type.toCode());
    }
}
