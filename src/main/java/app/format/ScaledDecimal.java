/*
 * Turns a scale byte, a sign byte and an unscaled long into a BigDecimal. Example: unscaled 12345
 * with scale 2 gives 123.45000.
 */
package app.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ScaledDecimal {
    public byte scale = 0;
    public byte signFlag = 0;
    public long unscaled = 0;

    public BigDecimal toDecimal() {
        BigDecimal value = new BigDecimal(unscaled);
        // The value is negated only when the sign byte equals 0x80.
        if ((signFlag & 0xFF) == 0x80) value = value.negate();
        BigDecimal divisor = BigDecimal.TEN.pow(scale);
        return value.divide(divisor, 5, RoundingMode.HALF_UP);
    }
}
