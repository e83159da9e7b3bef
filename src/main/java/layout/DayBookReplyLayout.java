package layout;

/**
 * Order-book query reply on the day market (decoder variant 1 and the default); dcnt are the ask
 * counts, scnt the bid counts.
 * Each field: offset and width in bytes, and format (see Fields).
 */
public enum DayBookReplyLayout {
	/**
	 * The fields are contiguous: each offset is the previous offset plus its length, e.g. bidho1
	 * at 0 + 10 = 10. Each level takes 50 bytes, so level n starts at 50 × (n − 1).
	 */
	offerho1(0, 10, 'N'),
	bidho1(10, 10, 'N'),
	offerrem1(20, 9, 'N'),
	bidrem1(29, 9, 'N'),
	dcnt1(38, 6, 'N'),
	scnt1(44, 6, 'N'),
	offerho2(50, 10, 'N'),
	bidho2(60, 10, 'N'),
	offerrem2(70, 9, 'N'),
	bidrem2(79, 9, 'N'),
	dcnt2(88, 6, 'N'),
	scnt2(94, 6, 'N'),
	offerho3(100, 10, 'N'),
	bidho3(110, 10, 'N'),
	offerrem3(120, 9, 'N'),
	bidrem3(129, 9, 'N'),
	dcnt3(138, 6, 'N'),
	scnt3(144, 6, 'N'),
	offerho4(150, 10, 'N'),
	bidho4(160, 10, 'N'),
	offerrem4(170, 9, 'N'),
	bidrem4(179, 9, 'N'),
	dcnt4(188, 6, 'N'),
	scnt4(194, 6, 'N'),
	offerho5(200, 10, 'N'),
	bidho5(210, 10, 'N'),
	offerrem5(220, 9, 'N'),
	bidrem5(229, 9, 'N'),
	dcnt5(238, 6, 'N'),
	scnt5(244, 6, 'N'),
	/**
	 * The text fields follow the five levels at 5 × 50 = 250, and the record ends at 286 + 6 = 292
	 * bytes.
	 */
	bookCode(250, 8, 'A'),
	displayCode(258, 20, 'A'),
	bookDate(278, 8, 'A'),
	bookTime(286, 6, 'A');

	public final int offset;
	public final int length;
	public final char format;

	DayBookReplyLayout(final int offset, final int length, final char format) {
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
