// Stands in for the broker's trading server (shared/DESIGN.md point 8): the market data of its
// products. Each product's price moves over time within its daily limits, a five-level book is
// built around it and every move is a trade; the subscribed connections get them in the format of
// the trading API the server announced (1 XING fixed-width records, 2 HFCOMM tab-separated text).
package stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import layout.ForeignBookLayout;
import layout.DayFutureBookLayout;
import layout.NightBookLayout;
import layout.DayOptionBookLayout;
import layout.ForeignBookReplyLayout;
import layout.DayBookReplyLayout;
import layout.NightBookReplyLayout;
import layout.ForeignTickLayout;
import layout.DayFutureTickLayout;
import layout.NightTickLayout;
import layout.DayOptionTickLayout;
import layout.ForeignSnapshotLayout;
import layout.DaySnapshotLayout;
import layout.NightSnapshotLayout;
import model.DataSubType;
import model.CurrentNotifyType;

/**
 * The requests (PacketBuilder.writeCurrentState, writeCurrentBook, writePriceUpdates and
 * writeBookUpdates: SDT_CURRENT, request 1001..1006, the product's code and market) are: 1001 the
 * current price, 1004 the book, 1002/1003 start/stop the price updates, 1005/1006 start/stop the
 * book updates. Notifies are SDT_CURRENT_NOTIFY, the CurrentNotifyType, code
 * id and market, then one record (init) or a count and that many records (update); a record is a
 * length and its EUC-KR bytes.
 */
public final class MarketData {
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final int CURRENT_STATE = 1001, CURRENT_ON = 1002, CURRENT_OFF = 1003, BOOK = 1004, BOOK_ON = 1005,
            BOOK_OFF = 1006;
    // How often the prices move (ms)
    public static long tickMillis = 300;

    /** One product's market: its prices move on its tick grid between its limits. */
    public static final class Quote {
        public final String[] row;
        public final int codeId, decimals;
        public final boolean option, foreign;
        public final BigDecimal previousClose, upperLimit, lowerLimit;
        public BigDecimal price, open, high, low;
        public long volume, amount;
        // whether the last move was down
        boolean fell;
        public final int[] askVolumes = new int[5], bidVolumes = new int[5];
        // the connections (and their market code) that receive the price and the book updates
        final Map<Connection, Integer> current = new ConcurrentHashMap<>(), book = new ConcurrentHashMap<>();
        final Random random;

        Quote(String[] row) {
            this.row = row;
            codeId = Integer.parseInt(row[8]);
            decimals = Integer.parseInt(row[7]);
            option = row[0].equals("O");
            foreign = row[0].equals("X");
            previousClose = new BigDecimal(row[12]).setScale(decimals, RoundingMode.HALF_UP);
            // the day's limits: futures +-20%, options +50% / -50% (at least one tick)
            BigDecimal up = previousClose.multiply(option ? BigDecimal.valueOf(1.5) : BigDecimal.valueOf(1.2));
            BigDecimal down = previousClose.multiply(option ? BigDecimal.valueOf(0.5) : BigDecimal.valueOf(0.8));
            upperLimit = onGrid(up);
            lowerLimit = onGrid(down).max(tick(BigDecimal.ZERO));
            price = open = high = low = previousClose;
            random = new Random(codeId);
            for (int i = 0; i < 5; i++) {
                askVolumes[i] = 1 + random.nextInt(40);
                bidVolumes[i] = 1 + random.nextInt(40);
            }
        }

        /** The price step at a price: futures by their tick, options 0.01 below 10 and 0.05 from 10. */
        public BigDecimal tick(BigDecimal at) {
            if (option) return at.compareTo(BigDecimal.TEN) < 0 ? new BigDecimal("0.01") : new BigDecimal("0.05");
            return new BigDecimal(row[5]).divide(new BigDecimal(row[6]), decimals, RoundingMode.HALF_UP);
        }

        BigDecimal onGrid(BigDecimal value) {
            BigDecimal t = tick(value);
            return value.divide(t, 0, RoundingMode.HALF_UP).multiply(t).setScale(decimals, RoundingMode.HALF_UP);
        }

        // The price n ticks from p, kept within the limits
        BigDecimal step(BigDecimal p, int n) {
            for (int i = 0; i < Math.abs(n); i++) {
                p = n > 0 ? p.add(tick(p)) : p.subtract(tick(p.subtract(tick(p).min(new BigDecimal("0.01")))));
            }
            return p.max(lowerLimit).min(upperLimit).setScale(decimals, RoundingMode.HALF_UP);
        }

        /** One move of one or two ticks up or down (back towards the middle near a limit), and its trade. */
        synchronized void move() {
            int n = (random.nextBoolean() ? 1 : -1) * (1 + random.nextInt(2));
            if (step(price, 5 * n).compareTo(step(price, 5 * n - Integer.signum(n))) == 0) n = -n;
            fell = n < 0;
            price = step(price, n);
            high = high.max(price);
            low = low.min(price);
            int traded = 1 + random.nextInt(10);
            volume += traded;
            amount += price.multiply(BigDecimal.valueOf(traded * 250_000L)).longValue() / 1000;
            for (int i = 0; i < 5; i++) {
                askVolumes[i] = Math.max(1, askVolumes[i] + random.nextInt(11) - 5);
                bidVolumes[i] = Math.max(1, bidVolumes[i] + random.nextInt(11) - 5);
            }
        }

        String text(BigDecimal v) {
            return v.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        }

        String change() {
            return text(price.subtract(previousClose));
        }

        String rate() {
            return previousClose.signum() == 0 ? "0.00" : price.subtract(previousClose).multiply(BigDecimal.valueOf(100))
                    .divide(previousClose, 2, RoundingMode.HALF_UP).toPlainString();
        }

        // XING's change code: 1 upper limit, 2 up, 3 unchanged, 4 lower limit, 5 down
        String sign() {
            int c = price.compareTo(previousClose);
            return price.compareTo(upperLimit) == 0 ? "1" : price.compareTo(lowerLimit) == 0 ? "4" : c > 0 ? "2" : c == 0 ? "3" : "5";
        }

        // The book's price at level i (1..5): asks from one tick above the price, bids from the price
        BigDecimal askPrice(int i) {
            return step(price, i);
        }

        BigDecimal bidPrice(int i) {
            return step(price, 1 - i);
        }
    }

    private final TradingServer server;
    public final Map<Integer, Quote> quotes = new LinkedHashMap<>();
    private Thread ticker;
    private volatile boolean stopped;

    MarketData(TradingServer server) {
        this.server = server;
        for (String[] r : server.products) {
            if (r.length > 12) quotes.put(Integer.parseInt(r[8]), new Quote(r));
        }
    }

    /** The current price of a product (by its code id), or null for a product without market data. */
    public BigDecimal price(int codeId) {
        Quote q = quotes.get(codeId);
        if (q == null) return null;
        synchronized (q) {
            return q.price;
        }
    }

    /**
     * The code table's option groups (ProductLoader: market id, product id, the calls, the puts):
     * one a series, from the option rows of products.txt, whose tick numerator and denominator
     * (year, month) are the ids OptionSelectDialog looks the series up by.
     */
    void optionGroups(Connection.Frame f) {
        Map<String, List<String[]>> series = new LinkedHashMap<>();
        for (String[] r : server.products) {
            if (r[0].equals("O")) series.computeIfAbsent(r[5] + "\t" + r[6], k -> new ArrayList<>()).add(r);
        }
        f.i(series.size());
        for (List<String[]> options : series.values()) {
            f.i(Integer.parseInt(options.get(0)[5])).i(Integer.parseInt(options.get(0)[6]));
            for (String side : new String[] {"C", "P"}) {
                f.i((int) options.stream().filter(r -> r[13].equals(side)).count());
                for (String[] r : options) {
                    if (!r[13].equals(side)) continue;
                    // the product record, then 'C' or 'P' and the strike
                    Connection.product(f, r);
                    f.i(side.charAt(0)).s(r[14]);
                }
            }
        }
    }

    /** Whether a product's price or book updates go to any connection now. */
    public boolean subscribed(int codeId) {
        Quote q = quotes.get(codeId);
        return q != null && (!q.current.isEmpty() || !q.book.isEmpty());
    }

    /** Moves every subscribed product's price once and sends the trade and the book to its subscribers. */
    public void tick() {
        for (Quote q : quotes.values()) {
            if (q.current.isEmpty() && q.book.isEmpty()) continue;
            q.move();
            for (Map.Entry<Connection, Integer> c : q.current.entrySet()) {
                send(c.getKey(), q, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT, c.getValue());
            }
            for (Map.Entry<Connection, Integer> c : q.book.entrySet()) {
                send(c.getKey(), q, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA, c.getValue());
            }
        }
    }

    /** A market-data request on a connection (the body after its SDT_CURRENT sub-type). */
    void request(Connection c, ByteBuffer p) throws IOException {
        int request = p.getInt();
        String code = Connection.str(p);
        int market = p.getInt();
        String[] row = server.product(code);
        Quote q = row == null ? null : quotes.get(Integer.parseInt(row[8]));
        if (q == null) return;
        switch (request) {
            case CURRENT_STATE -> send(c, q, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT, market);
            case BOOK -> send(c, q, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA_INIT, market);
            case CURRENT_ON -> q.current.put(c, market);
            case CURRENT_OFF -> q.current.remove(c);
            case BOOK_ON -> q.book.put(c, market);
            case BOOK_OFF -> q.book.remove(c);
            default -> {
            }
        }
        startTicker();
    }

    /** The connection ended: it receives nothing more. */
    void closed(Connection c) {
        for (Quote q : quotes.values()) {
            q.current.remove(c);
            q.book.remove(c);
        }
    }

    private synchronized void startTicker() {
        if (ticker != null || stopped) return;
        ticker = new Thread(() -> {
            while (!stopped) {
                try {
                    Thread.sleep(tickMillis);
                } catch (InterruptedException e) {
                    return;
                }
                tick();
            }
        }, "stand-in market data");
        ticker.setDaemon(true);
        ticker.start();
    }

    public void stop() {
        stopped = true;
        if (ticker != null) ticker.interrupt();
    }

    private void send(Connection c, Quote q, CurrentNotifyType type, int market) {
        List<byte[]> records = new ArrayList<>();
        synchronized (q) {
            records.add(record(q, type, market));
        }
        Connection.Frame f = c.frame(Connection.DATA, DataSubType.SDT_CURRENT_NOTIFY.toCode(), type.toCode(), q.codeId, market);
        boolean update = type == CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT || type == CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA;
        if (update) f.i(records.size());
        for (byte[] r : records) f.i(r.length).bytes(r);
        try {
            f.send();
        } catch (IOException e) {
            closed(c);
        }
    }

    /** The record of one notify about a product (by code id) in the announced format, as sent now. */
    public byte[] record(int codeId, CurrentNotifyType type, int market) {
        Quote q = quotes.get(codeId);
        synchronized (q) {
            return record(q, type, market);
        }
    }

    byte[] record(Quote q, CurrentNotifyType type, int market) {
        return server.api == 2 ? text(q, type).getBytes(EUC_KR) : xing(q, type, market);
    }

    // HFCOMM (QuoteParser, DetailQuoteParser): tab-separated fields
    String text(Quote q, CurrentNotifyType type) {
        String[] f;
        if (type == CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT) {
            // price, high, low, volume, -, -, previous close, open, change, rate, -, upper, lower, detail, -, -
            f = new String[] {q.text(q.price), q.text(q.high), q.text(q.low), "" + q.volume, "0", "0", q.text(q.previousClose),
                    q.text(q.open), q.change(), q.rate(), "0", q.foreign ? "0" : q.text(q.upperLimit), q.foreign ? "0" : q.text(q.lowerLimit), q.row[3], "0", "0"};
        } else if (type == CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT) {
            // price, high, low, volume, the price again after a fall (else 0: QuoteParser reads the
            // move's direction from it), -, previous close, open, change, rate, -, amount, rate
            f = new String[] {q.text(q.price), q.text(q.high), q.text(q.low), "" + q.volume, q.fell ? q.text(q.price) : "0", "0",
                    q.text(q.previousClose), q.text(q.open), q.change(), q.rate(), "0", "" + q.amount, q.rate()};
        } else {
            // bid prices, volumes, counts 0..14; ask prices, volumes, counts 15..29; code, date, name, time
            f = new String[34];
            for (int i = 1; i <= 5; i++) {
                f[i - 1] = q.text(q.bidPrice(i));
                f[i + 4] = "" + q.bidVolumes[i - 1];
                f[i + 9] = "" + (1 + q.bidVolumes[i - 1] / 4);
                f[i + 14] = q.text(q.askPrice(i));
                f[i + 19] = "" + q.askVolumes[i - 1];
                f[i + 24] = "" + (1 + q.askVolumes[i - 1] / 4);
            }
            f[30] = q.row[2];
            f[31] = date();
            f[32] = q.row[1];
            f[33] = time();
        }
        return String.join("\t", f);
    }

    // XING: the fixed-width record of the layout the decoder's variant reads (futures on the day
    // market variant 1, options the default, EUREX variant 2, foreign futures variant 0, which
    // carries no limits)
    byte[] xing(Quote q, CurrentNotifyType type, int market) {
        boolean eurex = market == 2;
        Map<String, String> v = new LinkedHashMap<>();
        v.put("price", q.text(q.price));
        v.put("sign", q.sign());
        v.put("change", q.change());
        v.put("rate", q.rate());
        v.put("open", q.text(q.open));
        v.put("high", q.text(q.high));
        v.put("low", q.text(q.low));
        v.put("volume", "" + q.volume);
        v.put("amount", "" + q.amount);
        Class<? extends Enum<?>> layout;
        if (type == CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT) {
            layout = q.foreign ? ForeignSnapshotLayout.class : eurex ? NightSnapshotLayout.class : DaySnapshotLayout.class;
            v.put("head", q.row[4]);
            v.put("basePrice", q.text(q.previousClose));
            v.put("upperLimit", q.text(q.upperLimit));
            v.put("lowerLimit", q.text(q.lowerLimit));
        } else if (type == CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT) {
            layout = q.foreign ? ForeignTickLayout.class : eurex ? NightTickLayout.class : q.option ? DayOptionTickLayout.class : DayFutureTickLayout.class;
            v.put("time", time());
            v.put("openInterest", "0");
        } else {
            boolean init = type == CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA_INIT;
            layout = init ? (q.foreign ? ForeignBookReplyLayout.class : eurex ? NightBookReplyLayout.class : DayBookReplyLayout.class)
                    : q.foreign ? ForeignBookLayout.class : eurex ? NightBookLayout.class : q.option ? DayOptionBookLayout.class : DayFutureBookLayout.class;
            v.put("head", q.row[4]);
            for (int i = 1; i <= 5; i++) {
                v.put("offerho" + i, q.text(q.askPrice(i)));
                v.put("offerrem" + i, "" + q.askVolumes[i - 1]);
                v.put("bidho" + i, q.text(q.bidPrice(i)));
                v.put("bidrem" + i, "" + q.bidVolumes[i - 1]);
                // the counts' names differ between the layouts
                for (String name : new String[] {"dcnt", "offercnt", "offerno"}) v.put(name + i, "" + (1 + q.askVolumes[i - 1] / 4));
                for (String name : new String[] {"scnt", "bidcnt", "bidno"}) v.put(name + i, "" + (1 + q.bidVolumes[i - 1] / 4));
            }
            v.put("bookCode", q.row[2]);
            v.put("displayCode", q.row[1]);
            v.put("bookDate", date());
            v.put("bookTime", time());
        }
        return write(layout, v);
    }

    /**
     * A record of a layout enum (the app's field definitions: each constant's public offset, length
     * and format) with the given fields (by constant name); it is as long as its last field ends,
     * and the fields without a value are blank.
     */
    public static byte[] write(Class<? extends Enum<?>> layout, Map<String, String> values) {
        try {
            java.lang.reflect.Field offset = layout.getField("offset"), length = layout.getField("length"),
                    format = layout.getField("format");
            int size = 0;
            for (Enum<?> field : layout.getEnumConstants()) size = Math.max(size, offset.getInt(field) + length.getInt(field));
            byte[] record = new byte[size];
            Arrays.fill(record, (byte) ' ');
            for (Enum<?> field : layout.getEnumConstants()) {
                String value = values.get(field.name());
                if (value != null) write(record, offset.getInt(field), length.getInt(field), format.getChar(field), value);
            }
            return record;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // One field: its EUC-KR bytes cut to its width, text ('A') left-aligned, numbers ('N')
    // right-aligned, in spaces
    static void write(byte[] record, int offset, int length, char format, String value) {
        byte[] bytes = value.getBytes(EUC_KR);
        int count = Math.min(bytes.length, length);
        Arrays.fill(record, offset, offset + length, (byte) ' ');
        System.arraycopy(bytes, 0, record, format == 'A' ? offset : offset + length - count, count);
    }

    static String date() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    }

    static String time() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
    }
}
