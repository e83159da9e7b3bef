package trade.data;

import app.common.EnumFromIntException;

public enum Market {
	MARKET_NONE,
	MARKET_DEFAULT,
	MARKET_CME,
	MARKET_EUREX;
	
	/**
	 * The offset is ordinal minus 1, so MARKET_NONE gives -1 and MARKET_EUREX gives 2.
	 */
	public final int toCode() {
		return this.ordinal() - 1;
	}
	
	/**
	 * This inverts toCode. With Market_Min at -1, a value of -1 gives MARKET_NONE and 2 gives
	 * MARKET_EUREX.
	 */
	public static Market fromIndex(final int market) throws EnumFromIntException {
		final int i = market - Market_Min;
		if ((i < 0) || (i >= Market.values().length)) {
			throw new EnumFromIntException("calculated index = " + i, market);
		}
		return Market.values()[i];
	}
	
	public static final int Market_Min = -1;
}
