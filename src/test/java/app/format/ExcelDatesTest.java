package app.format;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;

// Excel serial dates: whole days since 1899-12-30, the time of day as the fraction.
public class ExcelDatesTest {
    @Test
    public void aDateBecomesItsSerialAndBack() {
        assertEquals(new BigDecimal("0.00000000"), ExcelDates.toExcelDate(ExcelDates.EPOCH));
        assertEquals(new BigDecimal("1.50000000"), ExcelDates.toExcelDate(LocalDateTime.of(1899, 12, 31, 12, 0)));
        assertEquals(new BigDecimal("45000.25000000"), ExcelDates.toExcelDate(LocalDateTime.of(2023, 3, 15, 6, 0)));
        assertEquals(new BigDecimal("-1.00000000"), ExcelDates.toExcelDate(LocalDateTime.of(1899, 12, 29, 0, 0)));

        // back: the whole days from the epoch, then the fraction of a day in milliseconds
        LocalDateTime time = LocalDateTime.of(2024, 7, 1, 15, 30, 45);
        BigDecimal serial = ExcelDates.toExcelDate(time);
        long days = serial.longValue();
        long millis = serial.subtract(BigDecimal.valueOf(days)).multiply(ExcelDates.MILLIS_PER_DAY).setScale(0, RoundingMode.HALF_UP).longValue();
        assertEquals(time, ExcelDates.EPOCH.plusDays(days).plus(millis, ChronoUnit.MILLIS));
    }
}
