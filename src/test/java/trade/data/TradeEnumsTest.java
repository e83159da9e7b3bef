package trade.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import app.common.EnumFromIntException;

// The trade enums on the wire: markets -1..2, sides 'B'/'S'/0, order actions 0..4, and the price
// types' wire codes.
public class TradeEnumsTest {
    /**
     * A lambda for IntConsumer can't throw the checked EnumFromIntException, hence this interface.
     */
    private interface Decode {
        void from(int code) throws EnumFromIntException;
    }

    private static void refused(Decode decode, int... codes) {
        for (int code : codes) {
            assertThrows("code " + code, EnumFromIntException.class, () -> decode.from(code));
        }
    }

    @Test
    public void marketsAndSidesGoBothWays() throws Exception {
        assertEquals(Market.MARKET_NONE, Market.fromIndex(-1));
        assertEquals(Market.MARKET_DEFAULT, Market.fromIndex(0));
        assertEquals(Market.MARKET_EUREX, Market.fromIndex(2));
        for (Market market : Market.values()) {
            assertEquals(market, Market.fromIndex(market.toCode()));
        }
        // -2 and 3 lie just outside the markets -1..2.
        refused(Market::fromIndex, -2, 3);

        assertEquals(OrderSide.POS_BUY, OrderSide.fromCode('B'));
        assertEquals(OrderSide.POS_SELL, OrderSide.fromCode('S'));
        assertEquals(OrderSide.POS_NONE, OrderSide.fromCode(0));
        for (OrderSide side : OrderSide.values()) {
            assertEquals(side, OrderSide.fromCode(side.toCode()));
        }
        // Lowercase 'b' is refused, so side codes are case-sensitive; 1 is refused although 0 is
        // accepted.
        refused(OrderSide::fromCode, 'b', 1);
    }

    @Test
    public void actionsAndValueTypes() throws Exception {
        assertEquals(OrderAction.act_none, OrderAction.fromIndex(0));
        assertEquals(OrderAction.act_reverse, OrderAction.fromIndex(4));
        // -1 and 5 lie just outside the actions 0..4.
        refused(OrderAction::fromIndex, -1, 5);

        // the price types' wire codes pass the check; others are refused
        for (int code : new int[] {-1, 0, 1, 10, 11}) {
            DataType.checkCode(code);
        }
        // 2 and 12 sit next to the accepted 1 and 11, so the check is a list of codes, not a
        // range.
        refused(DataType::checkCode, 2, 12);
    }
}
