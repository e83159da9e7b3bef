package trade.data;

/**
 * Holds one price level of a book: the price, the remaining volume and the order count.
 */
public final class PriceLevel {
	
	/**
	 * Kept as text; parse before comparing levels by price.
	 */
	public String price;
	public String remaining;
	public String count;
}
