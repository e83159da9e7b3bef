package app.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

import p4.g_2;
import p4.h_2;
import p4.i_2;
import t4.b_2;

//Excel 일련 날짜 값 변환 유틸
public abstract class ExcelDates {
    /**
     * Day zero of the Excel serial scale, at midnight.
     */
    public static final h_2 EPOCH =
        new h_2(g_2.w(1899, 12, 30),
            i_2.q(0, 0));

    public static final BigDecimal MILLIS_PER_DAY =
        new BigDecimal(24L * 60L * 60L * 1000L);

    public static BigDecimal toExcelDate(h_2 value) {
        // Whole days since the epoch, then the leftover milliseconds become the fraction, so noon
        // on day 1 gives 1.50000000.
        long days = EPOCH.g(value, b_2.DAYS);
        BigDecimal result = new BigDecimal(days);
        h_2 rem = EPOCH.u(days);
        long millis = rem.g(value, b_2.MILLIS);

        BigDecimal frac = new BigDecimal(millis)
            .divide(MILLIS_PER_DAY, 8, RoundingMode.HALF_UP);

        return result.add(frac);
    }
}
