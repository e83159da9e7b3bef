// Stands in for the broker's trading server (shared/DESIGN.md point 8): the orders and fills of an
// account, its trading history of a day and its profit of each day.
package stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.DataSubType;
import model.ServerNotifyType;
import model.ProtocolType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * The account's orders (Account.orders: the earlier days from trades.txt, then whatever is traded
 * here) are walked in time order: a fill that reduces the position of its code realises
 * (fill price - average price) x quantity x the point value, and every fill pays the fee rate on
 * its value. The trading history (writeRequestAmount) lists a day's orders with those amounts; the
 * daily profit (writeRequestDecimals) sums them a day.
 */
public final class History {
    // Trader request types (PacketBuilder: sent as AppEnums.traderRequestToWire(type))
    static final int TRADING = 5, DAILY = 6;
    /** KOSPI200 futures: won a point, and the fee on a fill's value. */
    public static final long POINT_VALUE = 250000;
    public static final BigDecimal FEE_RATE = new BigDecimal("0.00003");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** One order as the history shows it; filled is 0 for an order that is not (yet) filled. */
    public static final class Order {
        public LocalDateTime time;
        public String code;
        public char position;
        public String state, priceType;
        public int quantity, filled;
        public String price, fillPrice;
        public int number, original;
        public String actor;
        // worked out by walk
        long profit, fee;
    }

    private History() {
    }

    /** trades.txt: account, days before today, time, code, B|S, state, price type, quantity, filled, price, fill price, number, original number, actor. */
    static void load(TradingServer server) {
        LocalDate today = LocalDate.now();
        for (String[] r : TradingServer.rows("trades.txt")) {
            Order o = new Order();
            o.time = LocalDateTime.of(today.minusDays(Integer.parseInt(r[1])), LocalTime.parse(r[2]));
            o.code = r[3];
            o.position = r[4].charAt(0);
            o.state = r[5];
            o.priceType = r[6];
            o.quantity = Integer.parseInt(r[7]);
            o.filled = Integer.parseInt(r[8]);
            o.price = r[9];
            o.fillPrice = r[10];
            o.number = Integer.parseInt(r[11]);
            o.original = Integer.parseInt(r[12]);
            o.actor = r[13];
            server.accounts.get(r[0]).orders.add(o);
        }
    }

    /** An order made here: the stand-in's order handling (or a test telling it to) records it. */
    public static void record(TradingServer.Account a, Order o) {
        synchronized (a) {
            a.orders.add(o);
        }
    }

    /** The day of an Excel serial date (whole days since 1899-12-30; the fraction is the time). */
    static LocalDate day(double serial) {
        return LocalDate.of(1899, 12, 30).plusDays((long) Math.floor(serial));
    }

    static double serial(LocalDate day) {
        return LocalDate.of(1899, 12, 30).until(day, java.time.temporal.ChronoUnit.DAYS);
    }

    static void serve(Connection c, TradingServer server, TradingServer.Account a, int type, ByteBuffer p) throws IOException {
        if (type == TRADING) {
            trading(c, server, a, p);
        } else if (type == DAILY) {
            daily(c, a, p);
        }
    }

    // The account's orders in time order, with each one's realised profit and fee worked out
    private static List<Order> walk(TradingServer.Account a) {
        List<Order> orders;
        synchronized (a) {
            orders = new ArrayList<>(a.orders);
        }
        orders.sort((x, y) -> x.time.compareTo(y.time));
        Map<String, Integer> held = new HashMap<>();
        Map<String, BigDecimal> average = new HashMap<>();
        for (Order o : orders) {
            o.profit = 0;
            o.fee = 0;
            if (o.filled == 0) continue;
            BigDecimal price = new BigDecimal(o.fillPrice);
            int position = held.getOrDefault(o.code, 0), signed = o.position == 'B' ? o.filled : -o.filled;
            BigDecimal avg = average.getOrDefault(o.code, BigDecimal.ZERO);
            if (position != 0 && Integer.signum(position) != Integer.signum(signed)) {
                int closed = Math.min(Math.abs(position), o.filled);
                o.profit = price.subtract(avg).multiply(BigDecimal.valueOf((long) closed * Integer.signum(position) * POINT_VALUE))
                        .setScale(0, RoundingMode.HALF_UP).longValueExact();
                if (Math.abs(signed) > Math.abs(position)) average.put(o.code, price);
            } else {
                average.put(o.code, avg.multiply(BigDecimal.valueOf(Math.abs(position))).add(price.multiply(BigDecimal.valueOf(o.filled)))
                        .divide(BigDecimal.valueOf(Math.abs(position) + o.filled), 4, RoundingMode.HALF_UP));
            }
            held.put(o.code, position + signed);
            o.fee = price.multiply(BigDecimal.valueOf(o.filled * POINT_VALUE)).multiply(FEE_RATE)
                    .setScale(0, RoundingMode.HALF_UP).longValueExact();
        }
        return orders;
    }

    // request id, the day twice (Excel serials), 1 for fills only: the day's orders with the
    // realised profit, profit after fees and fees of all of them, each with the account's leverage
    private static void trading(Connection c, TradingServer server, TradingServer.Account a, ByteBuffer p) throws IOException {
        int requestId = p.getInt();
        a.historyQueries++;
        LocalDate day = day(p.getDouble());
        p.getDouble();
        boolean filledOnly = p.getInt() == 1;
        List<Order> rows = new ArrayList<>();
        long profit = 0, fee = 0;
        for (Order o : walk(a)) {
            if (!o.time.toLocalDate().equals(day) || filledOnly && o.filled == 0) continue;
            rows.add(o);
            profit += o.profit;
            fee += o.fee;
        }
        Connection.Frame f = c.frame(ProtocolType.PRTC_DATA.toCode(), DataSubType.SDT_NOTIFY.toCode(),
                ServerNotifyType.BDN_SERVER_NOTF_ORDER_HISTORY.toCode(), requestId, 0, rows.size());
        f.l(profit).l(profit - fee).l(fee);
        for (Order o : rows) {
            f.s(CLOCK.format(o.time)).s(o.code).s(name(server, o.code)).i(o.position).s(o.state).s(o.priceType);
            f.s(String.valueOf(o.quantity)).i(o.filled).s(o.price).s(o.filled == 0 ? "" : o.fillPrice);
            f.l(o.profit).l(o.profit - o.fee).l(o.fee).s(String.valueOf(a.leverage)).i(o.original).s(o.actor);
        }
        f.send();
    }

    // request id, first and last day (Excel serials): the summary first, then every day of the
    // range with its profit after fees, realised profit and fees (mode 0: days)
    private static void daily(Connection c, TradingServer.Account a, ByteBuffer p) throws IOException {
        int requestId = p.getInt();
        a.historyQueries++;
        LocalDate from = day(p.getDouble()), to = day(p.getDouble());
        List<long[]> days = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.add(new long[3]);
        long[] total = new long[3];
        for (Order o : walk(a)) {
            LocalDate d = o.time.toLocalDate();
            if (d.isBefore(from) || d.isAfter(to)) continue;
            long[] sums = days.get((int) from.until(d, java.time.temporal.ChronoUnit.DAYS));
            sums[0] += o.profit;
            sums[1] += o.fee;
            total[0] += o.profit;
            total[1] += o.fee;
        }
        Connection.Frame f = c.frame(ProtocolType.PRTC_DATA.toCode(), DataSubType.SDT_NOTIFY.toCode(),
                ServerNotifyType.BDN_SERVER_NOTF_EACHDAY_PROFIT.toCode(), requestId, 0, days.size() + 1);
        f.l(Double.doubleToRawLongBits(serial(from))).l(total[0] - total[1]).l(total[0]).l(total[1]);
        for (int i = 0; i < days.size(); i++) {
            long[] sums = days.get(i);
            f.l(Double.doubleToRawLongBits(serial(from.plusDays(i)))).l(sums[0] - sums[1]).l(sums[0]).l(sums[1]);
        }
        f.send();
    }

    private static String name(TradingServer server, String code) {
        String[] r = server.product(code);
        return r == null ? code : r[3];
    }
}
