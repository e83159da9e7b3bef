/*
 * Converts a date-time to an Excel serial number: whole days since the 1899-12-30 epoch plus the
 * leftover milliseconds as a day fraction. For example, 1900-01-01 12:00 gives 2 days plus
 * 43,200,000 / 86,400,000 = 2.50000000.
 */
package app.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.temporal.ChronoUnit;

//Excel 일련 날짜 값 변환 유틸
public abstract class ExcelDates {
    public static final LocalDateTime EPOCH =
        LocalDateTime.of(LocalDate.of(1899, 12, 30),
            LocalTime.of(0, 0));

    public static final BigDecimal MILLIS_PER_DAY =
        new BigDecimal(24L * 60L * 60L * 1000L);

    public static BigDecimal toExcelDate(LocalDateTime value) {
        // Counts only complete days, so the time of day is left for the fraction below.
        long days = EPOCH.until(value, ChronoUnit.DAYS);
        BigDecimal result = new BigDecimal(days);
        LocalDateTime rem = EPOCH.plusDays(days);
        long millis = rem.until(value, ChronoUnit.MILLIS);

        // The fraction is rounded half-up to 8 decimal places.
        BigDecimal frac = new BigDecimal(millis)
            .divide(MILLIS_PER_DAY, 8, RoundingMode.HALF_UP);

        return result.add(frac);
    }
}
