package trade.data;

import dates.DateFormatter;

/**
 * These shared formatters hold fixed compact and dashed date patterns.
 */
public abstract class DateFormats {
	
	public static final DateFormatter DATE_FORMAT_COMPACT = DateFormatter.forPattern( "yyyyMMdd" );
	public static final DateFormatter DATE_FORMAT_DASHED  = DateFormatter.forPattern( "yyyy-MM-dd" );
	
	static {
		// The formatter built here is discarded, because no field keeps it.
		DateFormatter.forPattern( "yyyy-MM-dd HH:mm:ss" );
	}
}
