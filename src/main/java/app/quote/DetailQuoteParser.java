package app.quote;

import app.protocol.PacketReader;

import trade.data.CodeMarketPair;
import trade.data.KeyValueNote;
import trade.data.OrderBook;

/**
 * Routes every update to the base parsers or to the order-book parser. Both switch branches are
 * identical, so mode does not change behaviour.
 */
public final class DetailQuoteParser extends QuoteParser {
	public final int mode;

	public DetailQuoteParser(int type, CodeMarketPair pair) {
		super(pair);
		mode = type;

		// Any type other than 1 shows three book levels.
		if (type != 1) {
			state.setDepth(3);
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
		
		final String[] Buff = value.split("\t");
		
		// Index 33 is the highest read, so 34 fields are required.
		if (Buff.length < 34) {
			return;
		}

		OrderBook quote = state;

		// Depth must not exceed 5, and the bids and asks lists must hold at least depth entries.
		for (int i = 1; i <= quote.depth; i++) {
			((KeyValueNote) quote.bids.get(i - 1)).price = Buff[i - 1];
			((KeyValueNote) quote.bids.get(i - 1)).remaining = Buff[i + 4];
			((KeyValueNote) quote.bids.get(i - 1)).count = Buff[i + 9];
		}
		for (int i = 1; i <= quote.depth; i++) {
			((KeyValueNote) quote.asks.get(i - 1)).price = Buff[i + 14];
			((KeyValueNote) quote.asks.get(i - 1)).remaining = Buff[i + 19];
			((KeyValueNote) quote.asks.get(i - 1)).count = Buff[i + 24];
		}

		quote.bookCode = Buff[30];
		quote.bookDate = Buff[31];
		quote.displayCode = Buff[32];
		quote.bookTime = Buff[33];
	}

	@Override
	public final void onPositionUpdate(PacketReader packet) {
		switch (mode) {
			case 0: super.onPositionUpdate(packet); break;
			default: super.onPositionUpdate(packet); break;
		}
	}

	@Override
	public final void onQuoteUpdate(PacketReader packet) {
		switch (mode) {
			case 0: super.onQuoteUpdate(packet); break;
			default: super.onQuoteUpdate(packet); break;
		}
	}

	@Override
	public final void onOrderUpdate(PacketReader packet) {
		switch (mode) {
			case 0: parseQuoteFields(packet); break;
			default: parseQuoteFields(packet); break;
		}
	}

	@Override
	public final void onOrderReply(PacketReader packet) {
		switch (mode) {
			case 0: parseQuoteFields(packet); break;
			default: parseQuoteFields(packet); break;
		}
	}
}
