package history;

import java.util.ArrayList;

/**
 * The profit of each day in a range; profit, realProfit and fee are the range's totals.
 */
public final class EachDayProfit extends ArrayList<EachDayProfitItem> {
    /**
     * Mode 1 makes each item a month; count is separate from size().
     */
    public int mode;
    public int count;
    public long profit;
    public long realProfit;
    public long fee;
}
