/*
 * Integer constants for value display types (GVT_NONE through GVT_DECIMAL), with helpers to label,
 * enumerate, check and name integer codes. ProductCode indexes values() with a wire price code
 * plus one. It also prints its price type through typeName.
 */
package trade.data;

import app.common.EnumFromIntException;
import enums.IntEnums;

public abstract class DataType {
    /**
     * Codes 1 to 5 map to fixed order-type labels, and code 1 gives empty text.
     */
    public static String marketLabel(final int market) {
        switch (market) {
        case 1:
            return "";

        case 2:
            return "지정가";

        case 3:
            return "시장가";

        case 4:
            return "동시호가";

        case 5:
            return "동시호가시장가";

        default:
            // Any code outside 1 to 5 reaches throw null, which raises a NullPointerException.
            throw null;
        }
    }

    public static int[] values() {
        return IntEnums.values(GVT_Max);
    }

    /**
     * Accepts only -1, 0, 1, 10 and 11. For example, code 5 throws EnumFromIntException.
     */
    public static void checkCode(final int code) throws EnumFromIntException {
        switch (code) {
        case -1:
        case 0:
        case 1:
        case 10:
        case 11:
            break;

        default:
            throw new EnumFromIntException("not found", code);
        }
    }

    /**
     * Returns the constant's name for 1 to 13. Any other code, such as 0, gives the literal text
     * "null" rather than a null reference.
     */
    public static String typeName(final int code) {
        switch (code) {
        case 1:
            return "GVT_NONE";

        case 2:
            return "GVT_STRING";

        case 3:
            return "GVT_DATETIME";

        case 4:
            return "GVT_TIME";

        case 5:
            return "GVT_INT";

        case 6:
            return "GVT_THOUSAND";

        case 7:
            return "GVT_INT_CURRENCY";

        case 8:
            return "GVT_INT64";

        case 9:
            return "GVT_DOUBLE";

        case 10:
            return "GVT_DOUBLE_DOT";

        case 11:
            return "GVT_DOUBLE_CURRENCY";

        case 12:
            return "GVT_DOUBLE_DOT_32";

        case 13:
            return "GVT_DECIMAL";

        default:
            return "null";
        }
    }

    /**
     * GVT_Min and GVT_Max bound the 1 to 13 range of type codes, and values() is built from
     * GVT_Max.
     */
    public static final int GVT_Min = 1;
    public static final int GVT_NONE = 1;
    public static final int GVT_STRING = 2;
    public static final int GVT_DATETIME = 3;
    public static final int GVT_TIME = 4;
    public static final int GVT_INT = 5;
    public static final int GVT_THOUSAND = 6;
    public static final int GVT_INT_CURRENCY = 7;
    public static final int GVT_INT64 = 8;
    public static final int GVT_DOUBLE = 9;
    public static final int GVT_DOUBLE_DOT = 10;
    public static final int GVT_DOUBLE_CURRENCY = 11;
    public static final int GVT_DOUBLE_DOT_32 = 12;
    public static final int GVT_DECIMAL = 13;
    public static final int GVT_Max = 13;
    /**
     * Initial priceType of every ProductCode until parse replaces it.
     */
    public static final int defaultPriceType = GVT_DOUBLE_DOT;
}
