package enums;

/**
 * Helpers for an enum kept as its int values 1..n (MessageDialog's type: 1 OK only, 2 OK and
 * Cancel, 3 Yes and No): a value's position among them, and the values in order.
 */
public final class IntEnums {
    private IntEnums() { }

    public static int ordinal(int value) {
        // Value 1, OK only, is at position 0.
        return value - 1;
    }

    /**
     * For example, count 3 gives {1, 2, 3}, MessageDialog's three types in order.
     */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
