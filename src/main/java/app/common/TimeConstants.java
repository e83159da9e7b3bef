package app.common;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import p4.r_2;

public abstract class TimeConstants
{
    /**
     * Only yyyy_MM_dd and the two zoned formatters are kept; the other formats built below are
     * discarded. SimpleDateFormat is not thread-safe, so callers must not share it across threads.
     */
    public static final SimpleDateFormat yyyy_MM_dd;

    /**
     *  ==================== 한국 시간 ====================
     */
    public static final r4.b_2 timeFormatter;
    public static final r4.b_2 dateFormatter;
    static
    {
        TimeZone.getTimeZone("Asia/Seoul");
        new SimpleDateFormat("yyyyMMdd", Locale.US);
        new SimpleDateFormat("HH:mm:ss", Locale.US);
        yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Both kept formatters use this zone and Locale.KOREA, so their output does not depend on
        // the device settings.
        r_2 zoneId = r_2.o("Asia/Seoul");

        timeFormatter = r4.b_2.b("HH:mm:ss").e(Locale.KOREA).f(zoneId);
        dateFormatter = r4.b_2.b("yyyy-MM-dd").e(Locale.KOREA).f(zoneId);
        r4.b_2.b("yyyy-MM-dd HH:mm:ss").e(Locale.KOREA).f(zoneId);
    }

    public static String unitSuffix = "";
    public static final int decimalPlaces = 15;
}
