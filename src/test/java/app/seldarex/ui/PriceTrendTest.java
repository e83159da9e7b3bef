package app.seldarex.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import androidx.fragment.app.s_2;

import org.junit.Test;

/** The order-book header's change colour and sign, from the XING sign code as HogaPanel maps it. */
public class PriceTrendTest {
    @Test
    public void risesAreRedWithAnUpSignAndFallsBlueWithADownSign() {
        assertEquals(Color.RED, s_2.j(3));
        assertEquals("\u25b2", s_2.l(3));
        assertEquals(Color.RED, s_2.j(2));
        assertEquals("\u2191", s_2.l(2));
        assertEquals(Color.BLUE, s_2.j(6));
        assertEquals("\u25bc", s_2.l(6));
        assertEquals(Color.BLUE, s_2.j(5));
        assertEquals("\u2193", s_2.l(5));
    }

    @Test
    public void noChangeIsBlackWithoutASign() {
        assertEquals(Color.BLACK, s_2.j(4));
        assertEquals("", s_2.l(4));
        assertEquals(Color.BLACK, s_2.j(1));
        assertEquals("", s_2.l(1));
    }
}
