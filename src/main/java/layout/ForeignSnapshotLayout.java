package layout;

/**
 * Current-price snapshot of a foreign future (decoder variant 0); it carries no limits.
 * Each field: offset and width in bytes, and format (see Fields).
 */
public enum ForeignSnapshotLayout {
	/**
	 * There is no head, so price starts at 0. amount and volume sit where the day snapshot has its
	 * limits, and the record ends at 99 + 4 = 103 bytes.
	 */
	price(0, 10, 'N'),
	sign(10, 1, 'A'),
	change(11, 10, 'N'),
	basePrice(21, 10, 'N'),
	rate(31, 7, 'N'),
	gapStart(38, 2, 'A'),
	gapEnd(40, 2, 'A'),
	open(42, 10, 'N'),
	high(52, 10, 'N'),
	low(62, 10, 'N'),
	amount(72, 15, 'N'),
	volume(87, 12, 'N'),
	tail(99, 4, 'A');

	public final int offset;
	public final int length;
	public final char format;

	ForeignSnapshotLayout(final int offset, final int length, final char format) {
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
