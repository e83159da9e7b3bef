/*
 * Encodes and decodes the server's notify kind as the constant's ordinal, so the declaration order
 * below is the wire protocol itself.
 */
package model;

import app.common.EnumFromIntException;

/**
 * Server notifies (SDT_NOTIFY). The code is the ordinal.
 */
public enum ServerNotifyType {
    /**
     * Codes run from 0 here to 19 on the last constant; NOTICES, for one, is 8, and inserting or
     * reordering constants shifts every later code.
     */
    BDN_SERVER_NOTF_CLIENT_INFO_UPDATED,
    BDN_SERVER_NOTF_SERVER_PARAMS,
    BDN_SERVER_NOTF_REGISTER_RESULT,
    BDN_SERVER_NOTF_CODE,
    BDN_SERVER_NOTF_CONTRACTED_ORDER,
    BDN_SERVER_NOTF_ORDER_CONTRACTS,
    BDN_SERVER_NOTF_ORDER_OUTSTANDING,
    BDN_SERVER_NOTF_PROFIT_UPDATED,
    BDN_SERVER_NOTF_NOTICES,
    BDN_SERVER_NOTF_NEW_NOTICE,
    BDN_SERVER_NOTF_USER_ACTION_LOG,
    BDN_SERVER_NOTF_RCMD_EACHDAY_PROFIT,
    BDN_SERVER_NOTF_OPTIONS_TABLE,
    BDN_SERVER_NOTF_CLIENT_EVENT_INFO,
    BDN_SERVER_NOTF_ORDER_HISTORY,
    BDN_SERVER_NOTF_BANKING_HISTORY,
    BDN_SERVER_NOTF_EACHDAY_PROFIT,
    BDN_SERVER_NOTF_RCMD_CLIENT_INFO_LIST,
    BDN_SERVER_NOTF_ORDER_ACTION_LOG,
    BDN_SERVER_NOTF_ENABLE_ORDER_VOLUME;

    public int toCode() {
        return ordinal();
    }

    public static ServerNotifyType fromCode(int code) throws EnumFromIntException {
        // fromCode(20) or any negative code throws here instead of indexing past values().
        if (code < 0 || code >= values().length) {
            throw new EnumFromIntException("calculated index = " + code, code);
        }
        return values()[code];
    }
}
