/*
 * Holds a named group of product codes, kept sorted by liquidation date.
 */
package trade.data;

import app.trade.market.ProductLoader;

public final class CodeGroup {
	
	public CodeGroup(final ProductLoader loader) {
	}
	
	public String groupName;
	public final SortedCodeList codes = new SortedCodeList();
}
