package history;

import java.util.ArrayList;

/**
 * The deposit and withdrawal requests of a range.
 */
public final class BankingHistory extends ArrayList<BankingHistoryItem> {
    /**
     * A field of its own; add and remove don't change it, so it can differ from size().
     */
    public int count;
}
