package model;

import app.common.EnumFromIntException;

/**
 * The first int of every packet body: 100 + ordinal.
 */
public enum ProtocolType {
    PRTC_AUTHENTICATION,
    PRTC_DATA,
    PRTC_MSG,
    PRTC_PING_CHECK;

    public int toCode() {
        return 100 + ordinal();
    }

    public static ProtocolType fromCode(int code) throws EnumFromIntException {
        int index = code - 100;
        if (index < 0 || index >= values().length) {
            throw new EnumFromIntException("calculated index = " + index, code);
        }
        return values()[index];
    }
}
