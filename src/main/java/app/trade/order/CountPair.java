package app.trade.order;

/**
 * Two mutable counters, both starting at zero.
 */
public final class CountPair {

    public int totalCount = 0;
    public int successCount = 0;

}
