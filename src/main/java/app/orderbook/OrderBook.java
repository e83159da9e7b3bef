package app.orderbook;

import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import app.format.ValueFormatter;
import app.notice.PushHandler;
import app.trade.market.OrderSession;
import app.trade.order.OrderDetail;
import app.trade.order.OrderOutstanding;
import app.trade.order.OrderOutstandingList;
import trade.data.PriceLevel;
import trade.data.Quote;
import trade.data.OrderSide;
import trade.data.ProductCode;

/**
 * The price ladder of the selected product, shared by the order-book and order tabs: one row
 * per tick price from the upper limit (row 0) down to the lower limit. The rows are built by
 * MessageDispatcher when the current-price snapshot arrives (the build fields below); bind then
 * marks the current, previous-close, high, low and open rows and lays the live book on the
 * rows, and refreshOutstanding places the user's own orders. Prices are compared as scaled
 * longs (the price text with its dots removed), as the rows are built.
 */
public final class OrderBook {

	public static volatile OrderBook instance = null;

	/**
	 * Creates the shared book on the first call; later calls return that same object, and reset()
	 * clears it in place.
	 */
	public static OrderBook getInstance() {
		if (instance == null)
			instance = new OrderBook();
		return instance;
	}

	// Row messages go to the screen's handler as 20000 plus the row number modulo 5000.
	public static final int ROW_MESSAGE = 20000;

	/**
	 * bind returns at once while this is false, and reset() sets it back to false.
	 */
	public boolean ready;

	// Set while building: the limits, the tick above and below the cutoff price (options tick
	// coarser from 1000 up), half ticks for rounding a price to its row, and the row counts.
	public long highValue, lowValue, tickSize, cutoffPrice;
	public boolean hasCutoff;
	public int tickCount, rowCount, cutoffRows;
	public float halfTickSize, halfTickCount;
	// Highest first row a 14-row page can scroll to.
	public int maxStartIndex;
	// The last current-price text and its row.
	public int anchorIndex = -1;
	public String anchorKey;

	/**
	 * Rows of the quote's price, base price, high, low and open, in that order; each is -1 when
	 * the text is blank or falls outside the ladder.
	 */
	public int currentIndex = -1, junilIndex = -1, highIndex = -1, lowIndex = -1, siIndex = -1;
	// currentOffset is 1 while the current row is a sell row (the page then shows it one row
	// higher); lastIndex and lastOffset hold the values before the latest bind.
	public int currentOffset, lastIndex = -1, lastOffset;

	// The best ask and best bid rows of the live book (-1 while that side is empty).
	public int topIndex = -1, bottomIndex = -1;

	// The held position of the product and its row (-1 when none).
	public int selectedIndex = -1;
	public OrderDetail selectedDetail;

	/**
	 * Row number -> the user's outstanding orders at that row. refreshOutstanding rebuilds it from
	 * scratch on every call.
	 */
	public final SparseArray<SpeedLevel> levels = new SparseArray<>();
	// Row number -> message posted for it, so a rebuild can drop the pending ones.
	public final SparseIntArray handlerIds = new SparseIntArray();

	private final ArrayList<OrderBookRow> rows = new ArrayList<>();

	/**
	 * Clears the rows and every marker, so bind does nothing until the rows are built again and
	 * ready is set. handlerIds and the build fields are left as they are.
	 */
	public void reset() {
		ready = false;
		rows.clear();
		levels.clear();
		anchorIndex = -1;
		anchorKey = null;
		currentIndex = junilIndex = highIndex = lowIndex = siIndex = -1;
		currentOffset = lastOffset = 0;
		lastIndex = -1;
		selectedIndex = -1;
		selectedDetail = null;
		topIndex = bottomIndex = -1;
	}

	public void addRow(final String key, final String display) {
		rows.add(new OrderBookRow(key, display));
	}

	public int getRowCount() {
		return rows.size();
	}

	public OrderBookRow getRow(final int index) {
		return rows.get(index);
	}

	/**
	 * Appends count rows from row start on. A window reaching past either end gets blank rows
	 * there, so a list position plus start is always the row number.
	 */
	public void fillRows(final ArrayList<OrderBookRow> list, final int start, final int count) {
		// A window may start before row 0. For example, start -2 and count 5 on 10 rows gives two
		// blank rows, then rows 0 to 2.
		for (int i = start; i < start + count; i++) {
			list.add(i >= 0 && i < rows.size() ? rows.get(i) : new OrderBookRow("", ""));
		}
	}

	/**
	 * The row of a scaled price, rounded to the nearest tick, or -1 outside the limits.
	 */
	public int levelIndex(final long price) {
		if (rows.isEmpty() || price > highValue || price < lowValue)
			return -1;
		int index;
		// Below the cutoff, rows go on from cutoffRows in steps of tickCount, measured down from
		// cutoffPrice.
		if (hasCutoff && price < cutoffPrice)
			index = cutoffRows + (int) ((cutoffPrice - price + halfTickCount) / tickCount);
		else
			index = (int) ((highValue - price + halfTickSize) / tickSize);
		// An index past the built rows also gives -1, so callers can index rows directly with any
		// result that is not -1.
		return index < rows.size() ? index : -1;
	}

	private int indexOf(final String price) {
		if (price == null || price.trim().length() == 0)
			return -1;
		return levelIndex(ValueFormatter.parseScaledLong(price.trim()));
	}

	/**
	 * Blank or null text counts as 0. Any other text that is not a number throws
	 * NumberFormatException.
	 */
	private static int toInt(final String text) {
		return text == null || text.trim().length() == 0 ? 0 : Integer.parseInt(text.trim());
	}

	private void postRow(final Handler handler, final int index) {
		// Rows 5000 apart share one message code: rows 3 and 5003 both post 20003. Removing the
		// pending message first keeps at most one queued per code.
		final int what = ROW_MESSAGE + index % 5000;
		handlerIds.put(index, what);
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
	}

	/**
	 * Takes the session's quote and book: marks the rows and lays the book on them. The rows of
	 * the book's asks are sell rows, those of its bids buy rows, all others have no side; each
	 * row whose side or figures changed is posted to the handler.
	 */
	public void bind(final OrderSession session, final Handler handler) {
		if (!ready)
			return;
		final Quote quote = session.quote;
		// These are saved before the update, so the previous current row and offset stay readable
		// after bind.
		lastIndex = currentIndex;
		lastOffset = currentOffset;
		// The row is looked up again only when the price text changes. A null price keeps the last
		// row.
		if (quote.price != null && !quote.price.equals(anchorKey)) {
			anchorKey = quote.price;
			anchorIndex = indexOf(quote.price);
		}
		currentIndex = anchorIndex;
		junilIndex = indexOf(quote.basePrice);
		highIndex = indexOf(quote.high);
		lowIndex = indexOf(quote.low);
		siIndex = indexOf(quote.open);

		final trade.data.OrderBook book = session.book;
		final int size = rows.size();
		// Rows the book does not mention end this bind with count 0, remaining 0 and no side.
		final int[] counts = new int[size];
		final int[] remains = new int[size];
		final OrderSide[] sides = new OrderSide[size];
		int askEdge = -1, bidEdge = -1;
		for (int i = 0; i < book.asks.size(); i++) {
			final PriceLevel ask = book.asks.get(i);
			final int index = indexOf(ask.price);
			if (index < 0)
				continue;
			counts[index] = toInt(ask.count);
			remains[index] = toInt(ask.remaining);
			sides[index] = OrderSide.POS_SELL;
			// Row 0 is the upper limit, so the largest ask index is the lowest ask price.
			// Likewise, the smallest bid index below is the highest bid.
			askEdge = Math.max(askEdge, index);
		}
		for (int i = 0; i < book.bids.size(); i++) {
			final PriceLevel bid = book.bids.get(i);
			final int index = indexOf(bid.price);
			if (index < 0)
				continue;
			// Bids are laid after asks, so a bid on a row that already holds an ask overwrites it.
			counts[index] = toInt(bid.count);
			remains[index] = toInt(bid.remaining);
			sides[index] = OrderSide.POS_BUY;
			bidEdge = bidEdge < 0 ? index : Math.min(bidEdge, index);
		}
		topIndex = askEdge;
		bottomIndex = bidEdge;

		for (int i = 0; i < size; i++) {
			final OrderBookRow row = rows.get(i);
			final OrderSide side = sides[i] != null ? sides[i] : OrderSide.POS_NONE;
			// Only rows that changed are posted, so a book with no changes sends no messages.
			if (row.side != side || row.volume != counts[i] || row.remainVolume != remains[i]) {
				row.side = side;
				row.volume = counts[i];
				row.remainVolume = remains[i];
				postRow(handler, i);
			}
		}
		// This runs after the rows are updated, so it reflects the side from this bind.
		currentOffset = currentIndex >= 0 && rows.get(currentIndex).side == OrderSide.POS_SELL ? 1 : 0;
	}

	/**
	 * Places the user's outstanding orders of the product on their rows, from the orders the push
	 * connection holds; the row of the order that just changed is posted to the handler.
	 */
	public void refreshOutstanding(final ProductCode code, final Handler handler, final OrderOutstanding changed) {
		levels.clear();
		final PushHandler push = PushHandler.getInstance();
		// Locked on the same map that StatusPanel.reloadOrders locks, while the lists are read.
		synchronized (push.outstandingOrders) {
			final OrderOutstandingList list = push.outstandingOrders.get(code);
			if (list != null) {
				for (OrderOutstanding order : list) {
					// Orders with nothing left, or priced outside the ladder, get no row.
					final int index = order.volumeRemain > 0 ? indexOf(order.price) : -1;
					if (index < 0)
						continue;
					SpeedLevel level = levels.get(index);
					if (level == null) {
						level = new SpeedLevel();
						levels.put(index, level);
					}
					level.orders.add(order);
				}
			}
		}
		// Only the changed order's row is posted, and only when its price has a row.
		if (changed != null && indexOf(changed.price) >= 0)
			postRow(handler, indexOf(changed.price));
	}
}
