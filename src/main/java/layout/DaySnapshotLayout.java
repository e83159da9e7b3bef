package layout;

/**
 * Current-price snapshot on the day market (decoder variant 1 and the default).
 * Each field: offset and width in bytes, and format (see Fields).
 */
public enum DaySnapshotLayout {
	/**
	 * After the 4-byte head the fields run on contiguously, e.g. sign at 4 + 10 = 14. The record
	 * is 96 + 4 = 100 bytes.
	 */
	head(0, 4, 'A'),
	price(4, 10, 'N'),
	sign(14, 1, 'A'),
	change(15, 10, 'N'),
	basePrice(25, 10, 'N'),
	rate(35, 7, 'N'),
	/**
	 * gapStart and gapEnd are text ('A'), so readDecimal on them throws unless they hold a number.
	 */
	gapStart(42, 2, 'A'),
	gapEnd(44, 2, 'A'),
	open(46, 10, 'N'),
	high(56, 10, 'N'),
	low(66, 10, 'N'),
	upperLimit(76, 10, 'N'),
	lowerLimit(86, 10, 'N'),
	tail(96, 4, 'A');

	public final int offset;
	public final int length;
	public final char format;

	DaySnapshotLayout(final int offset, final int length, final char format) {
		this.offset = offset;
		this.length = length;
		this.format = format;
	}

	public String read(final byte[] record) {
		return Fields.text(record, offset, length);
	}

	public String readDecimal(final byte[] record, final int decimals) {
		return Fields.decimal(record, offset, length, decimals);
	}
}
