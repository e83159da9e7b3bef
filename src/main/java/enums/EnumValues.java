package enums;

/**
 * values() of an app enum kept as plain ints: the ordinals 0 to count - 1.
 */
public final class EnumValues {
    /**
     * For example, count 3 gives {0, 1, 2}, and count 0 gives an empty array. A negative count
     * throws NegativeArraySizeException.
     */
    public static int[] ordinals(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i;
        }
        return values;
    }
}
