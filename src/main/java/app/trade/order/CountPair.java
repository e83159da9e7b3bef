package app.trade.order;

/**
 * Two mutable counters, both starting at zero.
 */
public final class CountPair {

    public int first = 0;
    public int second = 0;

}
