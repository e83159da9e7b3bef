package layout;

/**
 * Trade tick of a foreign future (decoder variant 0).
 * Each field: offset and width in bytes, and format (see Fields).
 */
public enum ForeignTickLayout {
	/**
	 * The 6-byte time comes first, so every field is shifted against the day tick, e.g. price at
	 * 51 rather than 30. The record is 100 + 4 = 104 bytes.
	 */
	time(0, 6, 'A'),
	volume(6, 12, 'N'),
	sign(18, 1, 'A'),
	amount(19, 15, 'N'),
	change(34, 10, 'N'),
	rate(44, 7, 'N'),
	price(51, 10, 'N'),
	open(61, 10, 'N'),
	high(71, 10, 'N'),
	low(81, 10, 'N'),
	openInterest(91, 9, 'N'),
	tail(100, 4, 'A');

	public final int offset;
	public final int length;
	public final char format;

	ForeignTickLayout(final int offset, final int length, final char format) {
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
