/*
 * Lists the market-data notify kinds in wire order. A kind's code is its position, so inserting or
 * reordering constants changes every later code.
 */
package model;

import app.common.EnumFromIntException;

/**
 * Market-data notifies (SDT_CURRENT_NOTIFY). The code is the ordinal.
 */
public enum CurrentNotifyType {
    BDN_CURRENT_NOTF_MARKET_EYE,
    BDN_CURRENT_NOTF_PRODUCT_CURRENT_INIT,
    BDN_CURRENT_NOTF_PRODUCT_CURRENT,
    BDN_CURRENT_NOTF_PRODUCT_HOGA_INIT,
    BDN_CURRENT_NOTF_PRODUCT_HOGA,
    BDN_CURRENT_NOTF_CANDLE_STICKS;

    public int toCode() {
        return ordinal();
    }

    /**
     * Code 4 gives BDN_CURRENT_NOTF_PRODUCT_HOGA. Any code below 0 or above 5 throws
     * EnumFromIntException, which carries the code.
     */
    public static CurrentNotifyType fromValue(int code) throws EnumFromIntException {
        if (code < 0 || code >= values().length) {
            throw new EnumFromIntException("calculated index = " + code, code);
        }
        return values()[code];
    }
}
