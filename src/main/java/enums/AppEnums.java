package enums;

import app.common.EnumFromIntException;

/**
 * The app's enum helpers: the app keeps some
 * enums as plain ints, value = ordinal + 1, and sends them as ordinal (auth, order and file
 * buffer types) or as 1000 + value (trader requests, like the current requests' 1001 + ordinal).
 */
public final class AppEnums {
    /**
     * In each table, position = value - 1, so the order of entries must follow the values.
     */
    private static final String[] AUTH_TYPES = {"AUTH_PROGRAM_GUID", "AUTH_PROGRAM_GUID_COMPLETED",
            "AUTH_LOGIN", "AUTH_LOGIN_RESULT", "AUTH_REGISTER", "AUTH_LOGOUT"};
    private static final String[] CURRENT_REQUEST_TYPES = {"CURRENT_REQ_STATE", "CURRENT_REQ_CURRENT",
            "CURRENT_REQ_CURRENT_STOP", "CURRENT_REQ_QUOTE", "CURRENT_REQ_HOGA", "CURRENT_REQ_HOGA_STOP"};
    private static final String[] ORDER_TYPES = {"ORDER_NEW", "ORDER_CORRECTION", "ORDER_CANCEL",
            "ORDER_CANCEL_ALL", "ORDER_LIQUIDATE"};
    // Only the types the app sends are named; the others read as prefix + value.
    private static final String[] TRADER_NOTIFY_TYPES = {null, "TRADER_NOTF_ACTION_LOG", null, null, null,
            "TRADER_NOTF_CLIENT_EVENT_INFO"};
    private static final String[] TRADER_REQUEST_TYPES = {null, null, "TRADER_REQ_DEPOSIT", "TRADER_REQ_WITHDRAW",
            "TRADER_REQ_ORDER_HISTORY", "TRADER_REQ_EACHDAY_PROFIT", null, "TRADER_REQ_BANKING_HISTORY", null, null,
            null, null, null, null, null, null, "TRADER_REQ_ACCOUNT", null, "TRADER_REQ_CHANGE_PASSWORD",
            "TRADER_REQ_LEVERAGE", "TRADER_REQ_MILEAGE", "TRADER_REQ_OVERNIGHT", null, "TRADER_REQ_PRODUCT_FLAG",
            null, "TRADER_REQ_API_INFO", "TRADER_REQ_EVENT"};

    private AppEnums() {
    }

    private static String name(String[] names, String prefix, int value) {
        // Values outside 1..length, and null slots, fall back to the prefix and the number. For
        // example, traderNotifyName(3) gives "TRADER_NOTF_3".
        String name = value >= 1 && value <= names.length ? names[value - 1] : null;
        return name != null ? name : prefix + value;
    }

    /**
     * Accepts 1..count. The exception reports the position (value - 1) together with the original
     * wire code.
     */
    private static int check(int value, int count, int wire) throws EnumFromIntException {
        if (value < 1 || value > count) {
            throw new EnumFromIntException("calculated index = " + (value - 1), wire);
        }
        return value;
    }

    // Wire code -> auth type
    public static int authTypeFromWire(int wire) throws EnumFromIntException {
        // Wire 0 becomes 1 (AUTH_PROGRAM_GUID), and wire 5 becomes 6 (AUTH_LOGOUT); wire 6 or -1
        // throws.
        return check(wire + 1, AUTH_TYPES.length, wire);
    }

    // Auth type -> wire code
    public static int authTypeToWire(int authType) {
        return authType - 1;
    }

    // Order type -> wire code
    public static int orderTypeToWire(int orderType) {
        return orderType - 1;
    }

    // Trader request type -> wire code
    public static int traderRequestToWire(int requestType) {
        // For example, TRADER_REQ_DEPOSIT, value 3, is sent as 1003.
        return 1000 + requestType;
    }

    // Wire code -> file buffer command: 1 start, 2 payload, 3 end
    public static int fileCommandFromWire(int wire) throws EnumFromIntException {
        // Wire codes 0..2 become commands 1..3; any other code throws.
        return check(wire + 1, 3, wire);
    }

    // Wire code of the n-th account type (PushHandler.accountType)
    public static int accountTypeToWire(int accountType) {
        return accountType - 1;
    }

    // Order-event states 1..5; index = wire code + 1, so -1 is the first.
    public static int[] orderEventStates() {
        // Returns the values 1..5, not their ordinals.
        return IntEnums.values(5);
    }

    public static String authTypeName(int authType) {
        return name(AUTH_TYPES, "AUTH_", authType);
    }

    public static String currentRequestName(int currentRequestType) {
        return name(CURRENT_REQUEST_TYPES, "CURRENT_REQ_", currentRequestType);
    }

    public static String orderTypeName(int orderType) {
        return name(ORDER_TYPES, "ORDER_", orderType);
    }

    public static String traderNotifyName(int traderNotifyType) {
        return name(TRADER_NOTIFY_TYPES, "TRADER_NOTF_", traderNotifyType);
    }

    public static String traderRequestName(int traderRequestType) {
        return name(TRADER_REQUEST_TYPES, "TRADER_REQ_", traderRequestType);
    }

    public static String concat(String text, int value) {
        return text + value;
    }

    // Price trend (1 none, 2 upper limit, 3 up, 4 unchanged, 5 lower limit, 6 down) -> text colour
    public static int trendColor(int trend) {
        // 2 and 3 show red, 5 and 6 blue; 1, 4 and unknown values show black.
        return trend == 2 || trend == 3 ? android.graphics.Color.RED
                : trend == 5 || trend == 6 ? android.graphics.Color.BLUE : android.graphics.Color.BLACK;
    }

    // Price trend -> the sign shown before the change
    public static String trendSign(int trend) {
        switch (trend) {
            case 2: return "\u2191";
            case 3: return "\u25b2";
            case 5: return "\u2193";
            case 6: return "\u25bc";
            // No trend, unchanged and unknown values show no sign.
            default: return "";
        }
    }

    // Kind of a quick order from the order book (1 at a price row, 3 with the market-price
    // button) -> the label its notice starts with
    public static String quickOrderLabel(int kind) {
        // Every kind other than 3, not only 1, gets the price-row label.
        return kind == 3 ? "\ubc84\ud2bc" : "\ud638\uac00";
    }
}
