package model;

import app.common.EnumFromIntException;

/**
 * Requests the server makes of the client (SDT_REQUEST from the server): 1001 + ordinal.
 */
public enum RequestType {
    BDN_SERVER_REQ_CHANGE_CONNECTING_SERVER;

    public int toCode() {
        return 1001 + ordinal();
    }

    public static RequestType fromCode(int code) throws EnumFromIntException {
        int index = code - 1001;
        if (index < 0 || index >= values().length) {
            throw new EnumFromIntException("calculated index = " + index, code);
        }
        return values()[index];
    }
}
