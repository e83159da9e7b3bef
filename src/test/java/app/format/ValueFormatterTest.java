/*
 * Checks ValueFormatter's text output: grouped amounts, signed and coloured profits, prices shaped
 * by the product's value type and decimals, and the parsing of ladder prices and flags. The price
 * cases go through a DetailQuoteParser, so formatByType reads priceType and dotPosition from its
 * product.
 */
package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quote.DetailQuoteParser;
import trade.data.CodeMarketPair;
import trade.data.DataType;
import trade.data.Market;
import trade.data.ProductCode;
import trade.data.ProductType;

// Amounts with grouping and a signed colour, prices by the product's value type (32nds for
// GVT_DOUBLE_DOT_32), the ladder's scaled prices and the server's flags.
@RunWith(RobolectricTestRunner.class)
public class ValueFormatterTest {
    /**
     * Only priceType and dotPosition vary; the product type, the 1 and the market are fixed.
     */
    private static DetailQuoteParser sessionOf(int priceType, int dotPosition) {
        ProductCode code = new ProductCode(ProductType.PRODUCT_FOREIGN_FUTURES);
        code.priceType = priceType;
        code.dotPosition = dotPosition;
        return new DetailQuoteParser(1, new CodeMarketPair(code, Market.MARKET_DEFAULT));
    }

    @Test
    public void amountsAreGroupedAndSignedProfitsColoured() {
        assertEquals("1,234,567", ValueFormatter.formatLong(1234567L));
        assertEquals("1,234,567", ValueFormatter.formatParsed("1234567"));
        // Text that is not a whole number formats as "0".
        assertEquals("0", ValueFormatter.formatParsed("12.5"));

        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // A positive value gets a plus sign and red, a negative one a minus and blue, and zero no
        // sign and black.
        ValueFormatter.applySignedColor(view, 15000L);
        assertEquals("+15,000", view.getText().toString());
        assertEquals(Color.RED, view.getCurrentTextColor());
        ValueFormatter.applySignedColor(view, -15000L);
        assertEquals("-15,000", view.getText().toString());
        assertEquals(Color.BLUE, view.getCurrentTextColor());
        ValueFormatter.applySignedColor(view, 0L);
        assertEquals("0", view.getText().toString());
        assertEquals(Color.BLACK, view.getCurrentTextColor());
    }

    @Test
    public void pricesFollowTheValueTypeOfTheProduct() {
        // 32nds: the fraction .50 is 16/32, .25 is 8/32 (below ten 32nds a zero is put before it)
        DetailQuoteParser note = sessionOf(DataType.GVT_DOUBLE_DOT_32, 2);
        // 0.50 of a point is 16 of 32, written after an apostrophe: 101'16.0.
        assertEquals("101'16.0", ValueFormatter.formatByType("101.50", note));
        assertEquals("101'08.0", ValueFormatter.formatByType("101.25", note));
        // With no decimal point the text is read with dotPosition 2, so "10150" is 101.50.
        assertEquals("101'16.0", ValueFormatter.formatByType("10150", note));

        // Currency values are grouped and have no decimals; GVT_DOUBLE_DOT keeps the two decimals
        // given.
        assertEquals("1,250,000", ValueFormatter.formatByType("1250000", sessionOf(DataType.GVT_INT_CURRENCY, 0)));
        assertEquals("352.45", ValueFormatter.formatByType("352.45", sessionOf(DataType.GVT_DOUBLE_DOT, 2)));
    }

    @Test
    public void ladderPricesAndFlagsParse() {
        // The decimal point is dropped, so "352.45" becomes 35245; a whole number is left as it
        // is.
        assertEquals(35245L, ValueFormatter.parseScaledLong("352.45"));
        assertEquals(1000L, ValueFormatter.parseScaledLong("1000"));

        // Of these four, only "1" and "true" count as set.
        assertTrue(ValueFormatter.parseFlag("1"));
        assertTrue(ValueFormatter.parseFlag("true"));
        assertFalse(ValueFormatter.parseFlag("0"));
        assertFalse(ValueFormatter.parseFlag("no"));
    }
}
