/*
 * Order side with a display label and a character wire code.
 */
package trade.data;

import app.common.EnumFromIntException;

public enum OrderSide {
	
	POS_NONE( "" ),
	POS_BUY( "매수" ),
	POS_SELL( "매도" );
	
	/**
	 * Wire 'B' gives buy, 'S' gives sell and 0 gives none. Any other value throws. toCode is the
	 * inverse, so fromCode(side.toCode()) returns the same side.
	 */
	public static OrderSide fromCode(final int code) throws EnumFromIntException {
			 if (code == 'B') return POS_BUY;
		else if (code == 'S') return POS_SELL;
		else if (code == 0) return POS_NONE;
		else throw new EnumFromIntException("not found", code);
	}
	
	public final int toCode() {
		switch (this) {
		case POS_NONE: return 0;
		case POS_BUY: return 'B';
		case POS_SELL: return 'S';
		}
		return 0;
	}
	
	private OrderSide(final String label) {
		this.label = label;
	}
	
	public final String label;
}
