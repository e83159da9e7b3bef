package layout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;

import logging.ErrorLogger;

/**
 * The fields of the XING market-data records: each field is a run of EUC-KR bytes at a fixed
 * offset in the record, padded with spaces. Format 'A' is text, left-aligned; 'N' is a number,
 * right-aligned, written with its sign and decimal point (e.g. "  -1.25"). The decoder reads each
 * field by its layout enum constant.
 */
public final class Fields {
	/**
	 * In EUC-KR one Korean character takes two bytes, so field widths count bytes, not characters.
	 */
	static final Charset CHARSET = Charset.forName("EUC-KR");

	private Fields() {
	}

	/**
	 * The field's text without the padding.
	 */
	public static String text(final byte[] record, final int offset, final int length) {
		// trim strips the padding on both sides, so left- and right-aligned fields both come out
		// bare. An all-space field gives no text.
		return new String(record, offset, length, CHARSET).trim();
	}

	/**
	 * The field's number with exactly the given decimals, rounded half up, e.g. "352.4" with 2
	 * decimals gives "352.40".
	 */
	public static String decimal(final byte[] record, final int offset, final int length, final int decimals) {
		// new BigDecimal throws NumberFormatException on a blank or non-numeric field. For
		// example, "1.255" with 2 decimals gives "1.26".
		return new BigDecimal(text(record, offset, length)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Reads a price field of a fixed-width XING record with the given decimals; a
	 * field holding no number is logged against the field and read as "".
	 */
	public static String readPrice(Object field, byte[] record, int offset, int length, int decimals, char format) {
		// Only NumberFormatException is caught; a record too short for the field still throws.
		try {
			return decimal(record, offset, length, decimals);
		} catch (NumberFormatException e) {
			ErrorLogger.log(field, e);
			return "";
		}
	}
}
