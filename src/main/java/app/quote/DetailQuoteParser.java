/*
 * Fills an order book from tab-separated detail quote packets. Book change and book init both
 * decode the text through decodeText and copy the bid levels, ask levels and four header strings
 * into book. Quote change and quote init go to QuoteParser's handlers. The constructor sets depth
 * 3 for any type but 1, and every handler does the same whichever mode it holds.
 */
package app.quote;

import app.protocol.PacketReader;

import trade.data.CodeMarketPair;
import trade.data.PriceLevel;

public final class DetailQuoteParser extends QuoteParser {
	public final int mode;

	public DetailQuoteParser(int type, CodeMarketPair pair) {
		super(pair);
		mode = type;

		if (type != 1) {
			book.setDepth(3);
		}
	}

	/**
	 * Layout: bid prices 0..4, volumes 5..9, counts 10..14; ask prices 15..19, volumes 20..24,
	 * counts 25..29; names and times 30..33.
	 */
	public final void parseQuoteFields(PacketReader packet) {
		final String value = decodeText(packet);
		
		if (value == null) {
			return;
		}
		
		final String[] fields = value.split("\t");
		
		// split drops trailing empty strings, so a packet whose last fields are empty comes out
		// shorter than 34 and is ignored; index 33 is the highest read.
		if (fields.length < 34) {
			return;
		}

		// Level i-1 reads fields at offsets 0, 5 and 10. At depth 3, level 1 takes price
		// fields[1], remaining fields[6] and count fields[11]; the ask loop adds 15.
		for (int i = 1; i <= book.depth; i++) {
			((PriceLevel) book.bids.get(i - 1)).price = fields[i - 1];
			((PriceLevel) book.bids.get(i - 1)).remaining = fields[i + 4];
			((PriceLevel) book.bids.get(i - 1)).count = fields[i + 9];
		}
		for (int i = 1; i <= book.depth; i++) {
			((PriceLevel) book.asks.get(i - 1)).price = fields[i + 14];
			((PriceLevel) book.asks.get(i - 1)).remaining = fields[i + 19];
			((PriceLevel) book.asks.get(i - 1)).count = fields[i + 24];
		}

		book.bookCode = fields[30];
		book.bookDate = fields[31];
		book.displayCode = fields[32];
		book.bookTime = fields[33];
	}

	@Override
	public final void onQuoteChange(PacketReader packet) {
		switch (mode) {
			case 0: super.onQuoteChange(packet); break;
			default: super.onQuoteChange(packet); break;
		}
	}

	@Override
	public final void onQuoteInit(PacketReader packet) {
		switch (mode) {
			case 0: super.onQuoteInit(packet); break;
			default: super.onQuoteInit(packet); break;
		}
	}

	@Override
	public final void onBookChange(PacketReader packet) {
		switch (mode) {
			case 0: parseQuoteFields(packet); break;
			default: parseQuoteFields(packet); break;
		}
	}

	@Override
	public final void onBookInit(PacketReader packet) {
		switch (mode) {
			case 0: parseQuoteFields(packet); break;
			default: parseQuoteFields(packet); break;
		}
	}
}
