/*
 * Shared date formatters for compact eight-digit dates and dashed year-month-day text.
 */
package trade.data;

import org.threeten.bp.format.DateTimeFormatter;

public abstract class DateFormats {
	
	public static final DateTimeFormatter DATE_FORMAT_COMPACT = DateTimeFormatter.ofPattern( "yyyyMMdd" );
	public static final DateTimeFormatter DATE_FORMAT_DASHED  = DateTimeFormatter.ofPattern( "yyyy-MM-dd" );
	
	static {
		DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss" );
	}
}
