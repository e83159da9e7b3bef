/*
 * Order actions with a lookup from integer index.
 */
package trade.data;

import app.common.EnumFromIntException;

public enum OrderAction {
	act_none,
	act_new,
	act_partial_liquid,
	act_all_liquid,
	act_reverse;
	
	/**
	 * Adds OrderAction_Min (0), so index 0 gives act_none and 4 gives act_reverse. Values outside
	 * 0 to 4 throw EnumFromIntException.
	 */
	public static OrderAction fromIndex(final int index) throws EnumFromIntException {
		final int i = index + OrderAction_Min;
		if ((i < 0) || (i >= OrderAction.values().length)) {
			throw new EnumFromIntException("calculated index = " + i, index);
		}
		return OrderAction.values()[i];
	}
	
	public static final int OrderAction_Min = 0;
}
