package app.orderbook;

import java.util.ArrayList;

import app.trade.order.OrderOutstanding;

/**
 * The user's own outstanding orders at one price row of the ladder.
 */
public final class SpeedLevel {

	public final ArrayList<OrderOutstanding> orders = new ArrayList<>();

	// Orders the server marked for a book update that the live book does not show yet, and their
	// remaining volume; the rows add them to the book's figures.
	public int extraCount;
	public int extraRemain;

	public int count() {
		return orders.size();
	}

	/**
	 * Recounts both totals from zero over orders, so it can run again whenever orders change.
	 */
	public void update() {
		extraCount = 0;
		extraRemain = 0;
		for (OrderOutstanding order : orders) {
			if (order.hogaFakeUpdate) {
				extraCount++;
				extraRemain += order.volumeRemain;
			}
		}
	}
}
