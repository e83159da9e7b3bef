/*
 * Checks that two OrderSession decoders, OrderBookDecoder and DetailQuoteParser, turn the
 * TradingServer's quote and order-book records into the same values. packet wraps one record as
 * the notifies deliver it: a little-endian length, then the bytes, with a count first for updates
 * that is read off before the decoder sees it. decodesEveryRecord feeds the init records before
 * the change records and checks price, limits, book levels and history. The other tests cover a
 * EUREX option's upper limit and a foreign future's computed limits.
 */
package com.brilaria.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.protocol.PacketReader;
import app.quote.DetailQuoteParser;
import app.trade.market.OrderSession;
import market.quote.OrderBookDecoder;
import model.CurrentNotifyType;
import stub.TradingServer;
import trade.data.CodeMarketPair;
import trade.data.ForeignFuturesCode;
import trade.data.PriceLevel;
import trade.data.Market;
import trade.data.ProductCode;
import trade.data.ProductType;

// Issue 10: both market-data decoders on the records the stand-in writes.
@RunWith(RobolectricTestRunner.class)
public class OrderBookRulesTest {
    /**
     * A futures code with id 1 and two decimal places, which is why prices read like 352.40.
     */
    private static final ProductCode FUTURE = new ProductCode(ProductType.PRODUCT_FUTURES);

    static {
        FUTURE.code = "101X9000";
        FUTURE.codeId = 1;
        FUTURE.dotPosition = 2;
    }

    // A notify's record as the decoders read it: its length, then its bytes (an update: a count first)
    private static PacketReader packet(TradingServer server, CurrentNotifyType type, boolean update) {
        return packet(server, 1, type, update);
    }

    private static PacketReader packet(TradingServer server, int codeId, CurrentNotifyType type, boolean update) {
        return packet(server, codeId, type, update, 0);
    }

    private static PacketReader packet(TradingServer server, int codeId, CurrentNotifyType type, boolean update, int market) {
        // The server writes the record bytes for this code id, notify type and market.
        byte[] record = server.market.record(codeId, type, market);
        // Eight extra bytes leave room for the count and the length ints.
        ByteBuffer b = ByteBuffer.allocate(record.length + 8).order(ByteOrder.LITTLE_ENDIAN);
        if (update) b.putInt(1);
        b.putInt(record.length).put(record);
        // Copies only the bytes written; without an update, four allocated bytes stay unused.
        byte[] bytes = new byte[b.position()];
        b.flip().get(bytes);
        PacketReader reader = new PacketReader(bytes);
        // Consumes the count here, so the change handlers start at the length just as the init
        // handlers do.
        if (update) reader.readInt();
        return reader;
    }

    private static void decodesEveryRecord(OrderSession session, TradingServer server) {
        // The init record comes first so the session has its base price before any change.
        session.onQuoteInit(packet(server, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT, false));
        assertEquals("352.40", session.quote.price);
        assertEquals("352.40", session.quote.basePrice);
        // the day's limits, previous close +-20% on the 0.05 grid
        assertEquals("422.90", session.quote.upperLimit);
        assertEquals("281.90", session.quote.lowerLimit);

        session.onBookInit(packet(server, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA_INIT, false));
        // asks from one tick above the price, bids from the price down
        assertEquals("352.45", ((PriceLevel) session.book.asks.get(0)).price);
        // Five levels one 0.05 tick apart: asks 352.45 up to 352.65, bids 352.40 down to 352.20.
        assertEquals("352.65", ((PriceLevel) session.book.asks.get(4)).price);
        assertEquals("352.40", ((PriceLevel) session.book.bids.get(0)).price);
        assertEquals("352.20", ((PriceLevel) session.book.bids.get(4)).price);
        // Remaining volume is the server's first ask volume, shown as text.
        assertEquals("" + server.market.quotes.get(1).askVolumes[0], ((PriceLevel) session.book.asks.get(0)).remaining);

        // Changing the server's price makes the next record carry 353.00.
        server.market.quotes.get(1).price = new java.math.BigDecimal("353.00");
        session.onQuoteChange(packet(server, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT, true));
        assertEquals("353.00", session.quote.price);
        // Change is measured from the 352.40 base: 353.00 minus 352.40 is 0.60.
        assertEquals("0.60", session.quote.change);
        assertEquals(1, session.history.size());

        session.onBookChange(packet(server, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA, true));
        // The book is rebuilt around the new price, one tick above and at it.
        assertEquals("353.05", ((PriceLevel) session.book.asks.get(0)).price);
        assertEquals("353.00", ((PriceLevel) session.book.bids.get(0)).price);
    }

    @Test
    public void xingRecords() {
        // Server mode 1 writes the records OrderBookDecoder reads, as in foreignFutureLimits.
        decodesEveryRecord(new OrderBookDecoder(new CodeMarketPair(FUTURE, Market.MARKET_DEFAULT), 1), new TradingServer(1, 0));
    }

    @Test
    public void hfcommText() {
        decodesEveryRecord(new DetailQuoteParser(1, new CodeMarketPair(FUTURE, Market.MARKET_DEFAULT)), new TradingServer(2, 0));
    }

    // A EUREX snapshot shows four times the day's upper limit, above 10 on the 0.05 grid: the
    // 352.50 put's 3.93 gives 15.72, shown as 15.70.
    @Test
    public void eurexUpperLimitOnTheGrid() {
        ProductCode put = new ProductCode(ProductType.PRODUCT_OPTIONS);
        put.code = "301X9352";
        put.codeId = 116;
        put.dotPosition = 2;
        OrderSession session = new OrderBookDecoder(3, new CodeMarketPair(put, Market.MARKET_EUREX));
        // The final argument 2 asks the server for the EUREX form of the record.
        session.onQuoteInit(packet(new TradingServer(1, 0), 116, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT, false, 2));
        assertEquals("15.70", session.quote.upperLimit);
    }

    // A foreign future's records carry no limits: each decoder sets them 7% (HSI) from the price,
    // on its quote unit; its book and trades read as the others.
    @Test
    public void foreignFutureLimits() {
        ForeignFuturesCode hsi = new ForeignFuturesCode();
        hsi.code = "HSIZ27";
        hsi.internalCode = "HSI";
        hsi.codeId = 201;
        // A quote unit of 1 keeps prices and limits whole.
        hsi.hogaUnitPrice = "1";
        CodeMarketPair pair = new CodeMarketPair(hsi, Market.MARKET_DEFAULT);
        for (int api = 1; api <= 2; api++) {
            TradingServer server = new TradingServer(api, 0);
            // Mode 1 pairs with OrderBookDecoder and mode 2 with DetailQuoteParser, so both
            // decoders must reach the same values.
            OrderSession session = api == 1 ? new OrderBookDecoder(pair, 0) : new DetailQuoteParser(1, pair);
            session.onQuoteInit(packet(server, 201, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT, false));
            assertEquals("25000", session.quote.price);
            // 25000 plus and minus 7% gives 26750 and 23250, already on the unit of 1.
            assertEquals("26750", session.quote.upperLimit);
            assertEquals("23250", session.quote.lowerLimit);
            session.onBookInit(packet(server, 201, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA_INIT, false));
            // The first ask is one unit above the 25000 price.
            assertEquals("25001", ((PriceLevel) session.book.asks.get(0)).price);
            server.market.quotes.get(201).price = new java.math.BigDecimal("25010");
            session.onQuoteChange(packet(server, 201, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_CURRENT, true));
            assertEquals("25010", session.quote.price);
            session.onBookChange(packet(server, 201, CurrentNotifyType.BDN_CURRENT_NOTF_PRODUCT_HOGA, true));
            // After the change, the book's best bid moves to the new price.
            assertEquals("25010", ((PriceLevel) session.book.bids.get(0)).price);
        }
    }
}
