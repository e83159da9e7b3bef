/*
 * Checks AppEnums.trendColor and trendSign for sign codes 1 to 6: codes 2 and 3 are rises in red,
 * 5 and 6 are falls in blue, and 1 and 4 are black with an empty sign.
 */
package app.seldarex.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import enums.AppEnums;

import org.junit.Test;

/** The order-book header's change colour and sign, from the XING sign code as HogaPanel maps it. */
public class PriceTrendTest {
    @Test
    public void risesAreRedWithAnUpSignAndFallsBlueWithADownSign() {
        // Code 3 gets the filled triangle and code 2 the plain arrow, both red; 6 and 5 mirror
        // them downward in blue.
        assertEquals(Color.RED, AppEnums.trendColor(3));
        assertEquals("\u25b2", AppEnums.trendSign(3));
        assertEquals(Color.RED, AppEnums.trendColor(2));
        assertEquals("\u2191", AppEnums.trendSign(2));
        assertEquals(Color.BLUE, AppEnums.trendColor(6));
        assertEquals("\u25bc", AppEnums.trendSign(6));
        assertEquals(Color.BLUE, AppEnums.trendColor(5));
        assertEquals("\u2193", AppEnums.trendSign(5));
    }

    @Test
    public void noChangeIsBlackWithoutASign() {
        // Both 4 and 1 give black with no sign, so this screen treats them the same.
        assertEquals(Color.BLACK, AppEnums.trendColor(4));
        assertEquals("", AppEnums.trendSign(4));
        assertEquals(Color.BLACK, AppEnums.trendColor(1));
        assertEquals("", AppEnums.trendSign(1));
    }
}
