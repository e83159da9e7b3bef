package app.orderbook;

import trade.data.OrderSide;

/**
 * One price row of the ladder: the price as it goes out with an order and as it is shown, and
 * what the live book holds at that price: the side, the book's count at that price (volume) and
 * its remaining volume (remainVolume).
 */
public final class OrderBookRow {

	public final String orderPrice;
	public final String price;

	/**
	 * Rows start with no side and zero figures until a bind lays the book on them.
	 */
	public OrderSide side = OrderSide.POS_NONE;
	public int volume;
	public int remainVolume;

	public OrderBookRow(final String orderPrice, final String price) {
		this.orderPrice = orderPrice;
		this.price = price;
	}
}
