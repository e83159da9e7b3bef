package config;

import app.common.EnumFromIntException;

/**
 * What happened to an order (SDT_ORDER_EVENT). The code is the ordinal.
 */
public enum OrderEventType {
    OT_NEW,
    OT_CORRECTION,
    OT_CONTRACT,
    OT_CANCEL,
    OT_REJECT;

    public int toCode() {
        // The ordinal is the wire code, so reordering or inserting constants changes what is sent
        // and read.
        return ordinal();
    }

    public static OrderEventType fromCode(int code) throws EnumFromIntException {
        // Codes outside 0..4 throw instead of indexing past the array.
        if (code < 0 || code >= values().length) {
            throw new EnumFromIntException("calculated index = " + code, code);
        }
        return values()[code];
    }
}
