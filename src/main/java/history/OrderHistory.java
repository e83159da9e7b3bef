package history;

import java.util.ArrayList;

/**
 * The trading history of one day: the orders and fills, with the day's totals.
 */
public final class OrderHistory extends ArrayList<OrderHistoryItem> {
    /**
     * The day's totals; nothing in this class updates them when items are added or removed.
     */
    public int count;
    public long totalProfit;
    public long totalRealProfit;
    public long totalFee;
}
