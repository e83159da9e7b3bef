package app.trade.order;

/**
 * Counters start at zero; count (the evaluated profit) may be negative.
 */
public final class TradeStatistics {

    public long count = 0;
    public long totalVolume = 0;
    public long totalAmount = 0;

}
