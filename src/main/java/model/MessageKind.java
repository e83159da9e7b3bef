/*
 * Maps each message kind to and from its wire code, which is the constant's ordinal; fromCode
 * refuses any code outside 0 to 4 with EnumFromIntException.
 */
package model;

import app.common.EnumFromIntException;

/**
 * Kinds of PRTC_MSG messages. The code is the ordinal.
 */
public enum MessageKind {
    BDN_MSG_NOTICE,
    BDN_MSG_POPUP,
    BDN_MSG_REQ_RESULT,
    BDN_MSG_REQ_ERROR,
    BDN_MSG_ERR;

    public int toCode() {
        return ordinal();
    }

    public static MessageKind fromCode(int code) throws EnumFromIntException {
        if (code < 0 || code >= values().length) {
            throw new EnumFromIntException("calculated index = " + code, code);
        }
        return values()[code];
    }
}
