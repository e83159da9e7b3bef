/*
 * One book snapshot: codes, date and time text, and ask and bid price-level lists.
 */
package trade.data;

import java.util.ArrayList;

public final class OrderBook {

    public String bookCode;
    public String displayCode;
    public String bookDate;
    public String bookTime;

    public ArrayList<PriceLevel> asks;
    public ArrayList<PriceLevel> bids;

    public int depth = 5;

    /**
     * Replaces both lists with depth new PriceLevel entries each, for example five per side for
     * depth 5. The lists are null until this runs, so call it before indexing asks or bids.
     */
    public final void setDepth(final int depth) {
        this.depth = depth;
        bids = new ArrayList(this.depth);
        for (int i = 0; i < this.depth; i++) {
            bids.add(new PriceLevel());
        }
        asks = new ArrayList(this.depth);
        for (int i = 0; i < this.depth; i++) {
            asks.add(new PriceLevel());
        }
    }
}
