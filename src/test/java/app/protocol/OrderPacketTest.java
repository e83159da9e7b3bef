package app.protocol;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;
import model.DataSubType;
import model.ProtocolType;
import trade.data.CodeMarketPair;
import trade.data.DataType;
import trade.data.Market;
import trade.data.Position2;
import trade.data.ProductCode;
import trade.data.ProductType;

// Issue 11: the order packets the speed screen sends (PacketBuilder), and the price types.
public class OrderPacketTest {
    // The rules of the order packets: fields after the header (prefix and length)
    private static ByteBuffer body(PacketBuilder b) {
        ByteBuffer p = b.buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        p.position(6);
        assertEquals(ProtocolType.PRTC_DATA.toCode(), p.getInt());
        assertEquals(DataSubType.SDT_ORDER.toCode(), p.getInt());
        return p;
    }

    private static String str(ByteBuffer p) {
        assertEquals('U', p.get());
        byte[] b = new byte[p.getInt() * 2];
        p.get(b);
        return new String(b, StandardCharsets.UTF_16LE);
    }

    private static CodeMarketPair futures() {
        ProductCode code = new ProductCode(ProductType.PRODUCT_FUTURES);
        code.code = "101X9000";
        code.codeId = 1;
        return new CodeMarketPair(code, Market.MARKET_DEFAULT);
    }

    @Test
    public void anOrderEntryCarriesProductSidePriceTypePriceAndQuantity() {
        PacketBuilder limit = new PacketBuilder();
        limit.writeOrderEntry(futures(), Position2.POS_BUY, 2, "352.40", "3");
        ByteBuffer p = body(limit);
        assertEquals(0, p.getInt());
        int request = p.getInt();
        assertEquals("101X9000", str(p));
        assertEquals(ProductType.PRODUCT_FUTURES.toIndex(), p.getInt());
        assertEquals(Market.MARKET_DEFAULT.toCode(), p.getInt());
        assertEquals('B', p.getInt());
        assertEquals(0, p.getInt());
        assertEquals("352.40", str(p));
        assertEquals("3", str(p));
        assertEquals(0, p.getInt());
        assertEquals(request, p.getInt());
        assertEquals(0, p.remaining());

        PacketBuilder market = new PacketBuilder();
        market.writeOrderEntry(futures(), Position2.POS_SELL, 3, "0", "1");
        p = body(market);
        p.position(p.position() + 8);
        str(p);
        p.position(p.position() + 8);
        assertEquals('S', p.getInt());
        assertEquals(1, p.getInt());
        assertEquals("0", str(p));
    }

    @Test
    public void thePriceTypesMapToTheirWireValuesAndLabels() {
        int[] wire = {-1, 0, 1, 10, 11};
        for (int type = 1; type <= 5; type++) {
            PacketBuilder b = new PacketBuilder();
            b.writeOrderEntry(futures(), Position2.POS_BUY, type, "1", "1");
            ByteBuffer p = body(b);
            p.position(p.position() + 8);
            str(p);
            p.position(p.position() + 12);
            assertEquals(wire[type - 1], p.getInt());
        }
        assertEquals("지정가", DataType.marketLabel(2));
        assertEquals("시장가", DataType.marketLabel(3));
        try {
            new PacketBuilder().writeOrderEntry(futures(), Position2.POS_BUY, 0, "1", "1");
            throw new AssertionError("type 0 has no wire value");
        } catch (NullPointerException expected) {
            // a missing price type
        }
    }

    @Test
    public void cancelAndLiquidationSendOneOrderOrAll() {
        OrderOutstanding order = new OrderOutstanding();
        order.orderNum = 2001;
        order.volume = 3;
        PacketBuilder one = new PacketBuilder();
        one.prepareCancel(order);
        ByteBuffer p = body(one);
        assertEquals(2, p.getInt());
        int request = p.getInt();
        assertEquals(2001, p.getInt());
        assertEquals("3", str(p));
        assertEquals(request, p.getInt());

        PacketBuilder all = new PacketBuilder();
        all.prepareCancel(null);
        p = body(all);
        assertEquals(3, p.getInt());
        request = p.getInt();
        assertEquals("", str(p));
        assertEquals(ProductType.PRODUCT_NONE.toIndex(), p.getInt());
        assertEquals(Position2.POS_NONE.toCode(), p.getInt());
        assertEquals(request, p.getInt());

        OrderDetail position = new OrderDetail();
        position.code = futures().code;
        PacketBuilder close = new PacketBuilder();
        close.prepareLiquidation(position);
        p = body(close);
        assertEquals(4, p.getInt());
        p.getInt();
        assertEquals(1, p.getInt());

        PacketBuilder closeAll = new PacketBuilder();
        closeAll.prepareLiquidation(null);
        p = body(closeAll);
        assertEquals(4, p.getInt());
        request = p.getInt();
        assertEquals(-1, p.getInt());
        assertEquals(request, p.getInt());
        assertEquals(0, p.remaining());
    }
}
