package app.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public abstract class TimeConstants
{
    /**
     * SimpleDateFormat is not thread-safe, so callers must not share it across threads.
     */
    public static final SimpleDateFormat isoDateFormat;

    /**
     *  ==================== 한국 시간 ====================
     */
    public static final DateTimeFormatter timeFormatter;
    public static final DateTimeFormatter dateFormatter;
    static
    {
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Both formatters use this zone and Locale.KOREA, so their output does not depend on
        // the device settings.
        ZoneId zoneId = ZoneId.of("Asia/Seoul");

        timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss").withLocale(Locale.KOREA).withZone(zoneId);
        dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd").withLocale(Locale.KOREA).withZone(zoneId);
    }

    public static String unitSuffix = "";
    public static final int maxInquiryDays = 15;
}
