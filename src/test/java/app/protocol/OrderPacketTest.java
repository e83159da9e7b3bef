/*
 * Builds order packets with PacketBuilder and reads them back field by field to pin down their
 * layout. Each packet is the 6-byte frame header, PRTC_DATA (101), SDT_ORDER, an action int (0 for
 * an entry, 2 for one order record, 3 for all records, 4 for writeOrder), a request id, the fields
 * of that action, and then the request id again. The price type passed to writeOrderEntry is
 * mapped to a wire value of its own.
 */
package app.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;
import model.DataSubType;
import model.ProtocolType;
import trade.data.CodeMarketPair;
import trade.data.DataType;
import trade.data.Market;
import trade.data.OrderSide;
import trade.data.ProductCode;
import trade.data.ProductType;

// Issue 11: the order packets the speed screen sends (PacketBuilder), and the price types.
public class OrderPacketTest {
    // The rules of the order packets: fields after the header (prefix and length)
    private static PacketReader body(PacketBuilder b) {
        // Copies only up to the limit, skips the header and checks the two type ints, which leaves
        // the reader on the action int.
        PacketReader p = new PacketReader(Arrays.copyOf(b.buffer.array(), b.buffer.limit()));
        skip(p, 6);
        assertEquals(ProtocolType.PRTC_DATA.toCode(), p.readInt());
        assertEquals(DataSubType.SDT_ORDER.toCode(), p.readInt());
        return p;
    }

    private static void skip(PacketReader p, int bytes) {
        // Moves the position without reading; each int is 4 bytes, so skipping 8 passes two ints.
        p.buffer.position(p.position() + bytes);
    }

    private static CodeMarketPair futures() {
        ProductCode code = new ProductCode(ProductType.PRODUCT_FUTURES);
        code.code = "101X9000";
        code.codeId = 1;
        return new CodeMarketPair(code, Market.MARKET_DEFAULT);
    }

    @Test
    public void anOrderEntryCarriesProductSidePriceTypePriceAndQuantity() throws Exception {
        PacketBuilder limit = new PacketBuilder();
        limit.writeOrderEntry(futures(), OrderSide.POS_BUY, 2, "352.40", "3");
        PacketReader p = body(limit);
        assertEquals(0, p.readInt());
        // The request id read here must come back as the last field.
        int request = p.readInt();
        assertEquals("101X9000", p.readString());
        assertEquals(ProductType.PRODUCT_FUTURES.toIndex(), p.readInt());
        assertEquals(Market.MARKET_DEFAULT.toCode(), p.readInt());
        // The side travels as its character code: 'B' for buy and 'S' for sell.
        assertEquals('B', p.readInt());
        // Price type 2 goes out as 0.
        assertEquals(0, p.readInt());
        assertEquals("352.40", p.readString());
        assertEquals("3", p.readString());
        assertEquals(0, p.readInt());
        assertEquals(request, p.readInt());
        assertEquals(0, p.buffer.remaining());

        PacketBuilder market = new PacketBuilder();
        market.writeOrderEntry(futures(), OrderSide.POS_SELL, 3, "0", "1");
        p = body(market);
        // Passes the action and the request id, then the code string, then the product and market,
        // which lands on the side.
        skip(p, 8);
        p.readString();
        skip(p, 8);
        assertEquals('S', p.readInt());
        // Price type 3 goes out as 1, with the price "0".
        assertEquals(1, p.readInt());
        assertEquals("0", p.readString());
    }

    @Test
    public void thePriceTypesMapToTheirWireValuesAndLabels() throws Exception {
        // wire[type - 1] is the wire value for price types 1 to 5; type 4, for example, sends 10.
        int[] wire = {-1, 0, 1, 10, 11};
        for (int type = 1; type <= 5; type++) {
            PacketBuilder b = new PacketBuilder();
            b.writeOrderEntry(futures(), OrderSide.POS_BUY, type, "1", "1");
            PacketReader p = body(b);
            skip(p, 8);
            p.readString();
            // Skipping 12 bytes passes the product, market and side, which reaches the price type.
            skip(p, 12);
            assertEquals(wire[type - 1], p.readInt());
        }
        assertEquals("지정가", DataType.marketLabel(2));
        assertEquals("시장가", DataType.marketLabel(3));
        // type 0 has no wire value
        assertThrows(NullPointerException.class, () -> new PacketBuilder().writeOrderEntry(futures(), OrderSide.POS_BUY, 0, "1", "1"));
    }

    @Test
    public void cancelAndLiquidationSendOneOrderOrAll() throws Exception {
        OrderOutstanding order = new OrderOutstanding();
        order.orderNum = 2001;
        order.volume = 3;
        PacketBuilder one = new PacketBuilder();
        one.writeOrderRecord(order);
        PacketReader p = body(one);
        assertEquals(2, p.readInt());
        int request = p.readInt();
        assertEquals(2001, p.readInt());
        assertEquals("3", p.readString());
        assertEquals(request, p.readInt());

        PacketBuilder all = new PacketBuilder();
        // A null record means all orders: an empty code, PRODUCT_NONE and POS_NONE take the place
        // of one order's number and volume.
        all.writeOrderRecord(null);
        p = body(all);
        assertEquals(3, p.readInt());
        request = p.readInt();
        assertEquals("", p.readString());
        assertEquals(ProductType.PRODUCT_NONE.toIndex(), p.readInt());
        assertEquals(OrderSide.POS_NONE.toCode(), p.readInt());
        assertEquals(request, p.readInt());

        OrderDetail position = new OrderDetail();
        position.code = futures().code;
        PacketBuilder close = new PacketBuilder();
        close.writeOrder(position);
        p = body(close);
        assertEquals(4, p.readInt());
        p.readInt();
        // For a given position, the int after the request id is 1; for null it is -1, and the
        // closing request id follows at once.
        assertEquals(1, p.readInt());

        PacketBuilder closeAll = new PacketBuilder();
        closeAll.writeOrder(null);
        p = body(closeAll);
        assertEquals(4, p.readInt());
        request = p.readInt();
        assertEquals(-1, p.readInt());
        assertEquals(request, p.readInt());
        assertEquals(0, p.buffer.remaining());
    }
}
