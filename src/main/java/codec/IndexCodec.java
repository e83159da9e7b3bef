package codec;

/**
 * Turns an int-kept enum value (ordinal + 1) back into its ordinal, the form sent on the wire.
 */
public final class IndexCodec {
    private IndexCodec() {
    }

    public static int toIndex(int value) {
        // For example, value 1, the first constant, is sent as 0. No range is checked, so 0 gives
        // -1.
        return value - 1;
    }
}
