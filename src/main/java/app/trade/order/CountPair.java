package app.trade.order;

/**
 * The most that can be sold and bought of one product, both starting at zero.
 */
public final class CountPair {

    public int maxSell = 0;
    public int maxBuy = 0;

}
