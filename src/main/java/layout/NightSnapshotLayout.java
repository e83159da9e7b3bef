package layout;

/**
 * Current-price snapshot on the night (EUREX) market (decoder variant 2).
 * Each field: offset and width in bytes, and format (see Fields).
 */
public enum NightSnapshotLayout {
	/**
	 * This matches the day snapshot with the tail left out, so the record ends at 86 + 10 = 96
	 * bytes.
	 */
	head(0, 4, 'A'),
	price(4, 10, 'N'),
	sign(14, 1, 'A'),
	change(15, 10, 'N'),
	basePrice(25, 10, 'N'),
	rate(35, 7, 'N'),
	gapStart(42, 2, 'A'),
	gapEnd(44, 2, 'A'),
	open(46, 10, 'N'),
	high(56, 10, 'N'),
	low(66, 10, 'N'),
	upperLimit(76, 10, 'N'),
	lowerLimit(86, 10, 'N');

	public final int offset;
	public final int length;
	public final char format;

	NightSnapshotLayout(final int offset, final int length, final char format) {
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
