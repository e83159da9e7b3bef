package app.trade.order;

/**
 * Counters start at zero; netProfit is a long and may be negative.
 */
public final class TradeStatistics {

    public long wins = 0;
    public long losses = 0;
    public long netProfit = 0;

}
