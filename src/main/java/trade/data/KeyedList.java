/*
 * Code list tagged by market id and product id, matched by ProductCodeTable lookups.
 */
package trade.data;

import java.util.ArrayList;

public final class KeyedList {
	
	public int marketId, productId;
	public final ArrayList codes = new ArrayList();
}
