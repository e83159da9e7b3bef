package model;

import app.common.EnumFromIntException;

/**
 * The int after PRTC_DATA that says what kind of data follows. The code is the ordinal.
 */
public enum DataSubType {
    /**
     * The wire code is the ordinal, so SDT_ORDER is 4. Add new kinds only at the end.
     */
    SDT_REQUEST,
    SDT_NOTIFY,
    SDT_CURRENT,
    SDT_CURRENT_NOTIFY,
    SDT_ORDER,
    SDT_ORDER_EVENT;

    public int toCode() {
        return ordinal();
    }

    public static DataSubType fromValue(int code) throws EnumFromIntException {
        if (code < 0 || code >= values().length) {
            throw new EnumFromIntException("calculated index = " + code, code);
        }
        return values()[code];
    }
}
