package layout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The fields of the XING market-data records: each field is a run of EUC-KR bytes at a fixed
 * offset in the record, padded with spaces. Format 'A' is text, left-aligned; 'N' is a number,
 * right-aligned, written with its sign and decimal point (e.g. "  -1.25"). A record is SIZE bytes
 * of its layout enum, and the decoder reads each field by its enum constant.
 */
public final class Fields {
	static final Charset CHARSET = Charset.forName("EUC-KR");

	private Fields() {
	}

	/**
	 * The field's text without the padding.
	 */
	public static String text(final byte[] record, final int offset, final int length) {
		return new String(record, offset, length, CHARSET).trim();
	}

	/**
	 * The field's number with exactly the given decimals, rounded half up, e.g. "352.4" with 2
	 * decimals gives "352.40"; a text field is returned as it is.
	 */
	public static String decimal(final byte[] record, final int offset, final int length, final int decimals, final char format) {
		final String text = text(record, offset, length);
		return format == 'A' ? text : new BigDecimal(text).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	public static void write(final byte[] record, final int offset, final int length, final char format, final String value) {
		final byte[] bytes = value.getBytes(CHARSET);
		final int count = Math.min(bytes.length, length);
		Arrays.fill(record, offset, offset + length, (byte) ' ');
		System.arraycopy(bytes, 0, record, format == 'A' ? offset : offset + length - count, count);
	}
}
