package layout;

/**
 * Trade tick of a future on the day market (decoder variant 1).
 * Each field: offset and width in bytes, and format (see Fields).
 */
public enum DayFutureTickLayout {
	/**
	 * The fields are contiguous, e.g. change at 12 + 1 = 13. The record is 94 + 4 = 98 bytes.
	 */
	volume(0, 12, 'N'),
	sign(12, 1, 'A'),
	change(13, 10, 'N'),
	rate(23, 7, 'N'),
	price(30, 10, 'N'),
	open(40, 10, 'N'),
	high(50, 10, 'N'),
	low(60, 10, 'N'),
	amount(70, 15, 'N'),
	openInterest(85, 9, 'N'),
	tail(94, 4, 'A');

	public final int offset;
	public final int length;
	public final char format;

	DayFutureTickLayout(final int offset, final int length, final char format) {
		this.offset = offset;
		this.length = length;
		this.format = format;
	}

	public String read(final byte[] record) {
		return Fields.text(record, offset, length);
	}

	/**
	 * Throws NumberFormatException when the field holds no number.
	 */
	public String readDecimal(final byte[] record, final int decimals) {
		return Fields.decimal(record, offset, length, decimals);
	}
}
