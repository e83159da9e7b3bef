package support;

import java.util.ArrayList;

/**
 * The main screens open in this process; the last one to close stops the network tasks.
 */
public final class ActivityStack {
    public static final ActivityStack instance = new ActivityStack();

    /**
     * Raw, unsynchronized list; entries must be cast when read.
     */
    public final ArrayList activities = new ArrayList();
}
