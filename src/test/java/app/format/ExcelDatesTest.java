package app.format;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;
import org.threeten.bp.LocalDateTime;

// Excel serial dates: whole days since 1899-12-30, the time of day as the fraction.
public class ExcelDatesTest {
    @Test
    public void aDateBecomesItsDaysAndTheFractionOfItsDay() {
        // 2023-03-15 is day 45000; 06:00 adds 6/24 = 0.25; eight decimals are kept.
        assertEquals(new BigDecimal("45000.25000000"), ExcelDates.toExcelDate(LocalDateTime.of(2023, 3, 15, 6, 0)));
    }
}
