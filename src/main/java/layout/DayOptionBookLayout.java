/*
 * Maps an option's day-market order-book record to byte ranges with the same offsets as
 * DayFutureBookLayout: a 4-byte head, five 50-byte price levels, the code, date and time fields,
 * and a trailer ending at byte 301.
 */
package layout;

/**
 * Real-time order book of an option on the day market (the decoder's default variant).
 * Each field: offset and width in bytes, and format (see Fields).
 */
public enum DayOptionBookLayout {
	head(0, 4, 'A'),
	offerho1(4, 10, 'N'),
	bidho1(14, 10, 'N'),
	offerrem1(24, 9, 'N'),
	bidrem1(33, 9, 'N'),
	offercnt1(42, 6, 'N'),
	bidcnt1(48, 6, 'N'),
	offerho2(54, 10, 'N'),
	bidho2(64, 10, 'N'),
	offerrem2(74, 9, 'N'),
	bidrem2(83, 9, 'N'),
	offercnt2(92, 6, 'N'),
	bidcnt2(98, 6, 'N'),
	offerho3(104, 10, 'N'),
	bidho3(114, 10, 'N'),
	offerrem3(124, 9, 'N'),
	bidrem3(133, 9, 'N'),
	offercnt3(142, 6, 'N'),
	bidcnt3(148, 6, 'N'),
	offerho4(154, 10, 'N'),
	bidho4(164, 10, 'N'),
	offerrem4(174, 9, 'N'),
	bidrem4(183, 9, 'N'),
	offercnt4(192, 6, 'N'),
	bidcnt4(198, 6, 'N'),
	offerho5(204, 10, 'N'),
	bidho5(214, 10, 'N'),
	offerrem5(224, 9, 'N'),
	bidrem5(233, 9, 'N'),
	offercnt5(242, 6, 'N'),
	bidcnt5(248, 6, 'N'),
	bookCode(254, 8, 'A'),
	displayCode(262, 20, 'A'),
	bookDate(282, 8, 'A'),
	bookTime(290, 6, 'A'),
	tail(296, 4, 'A'),
	tailEnd(300, 1, 'A');

	public final int offset;
	public final int length;
	public final char format;

	DayOptionBookLayout(final int offset, final int length, final char format) {
		this.offset = offset;
		this.length = length;
		this.format = format;
	}

	/**
	 * Returns the field's text with the padding trimmed. A record shorter than offset + length
	 * makes the String constructor throw IndexOutOfBoundsException; for tailEnd that means any
	 * record under 301 bytes.
	 */
	public String read(final byte[] record) {
		return Fields.text(record, offset, length);
	}
}
