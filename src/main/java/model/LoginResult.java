package model;

import app.common.EnumFromIntException;

/**
 * The server's answer to a login request. The code on the wire is the ordinal.
 */
public enum LoginResult {
    /**
     * The wire code is the ordinal, so BDN_LOGIN_SUCCESS is 0 and the last constant is 4. Keep the
     * order fixed.
     */
    BDN_LOGIN_SUCCESS("success"),
    BDN_LOGIN_SYSTEM_ERROR("system error"),
    BDN_LOGIN_SOCKET_CONNECTION_ERROR("socket connection error"),
    // Unknown id or wrong password; the server's message says which.
    BDN_LOGIN_INVALID_ID_OR_PASSWORD("invalid id or password"),
    // The first character of the message names the server to use instead.
    BDN_LOGIN_RECONNECT_TO_OTHER_SERVER("reconnect to other server");

    private final String description;

    LoginResult(String description) {
        this.description = description;
    }

    public int getCode() {
        return ordinal();
    }

    public String getDescription() {
        return description;
    }

    /**
     * An unknown code throws EnumFromIntException instead of mapping to an error result.
     */
    public static LoginResult fromValue(int code) throws EnumFromIntException {
        if (code < 0 || code >= values().length) {
            throw new EnumFromIntException("calculated index = " + code, code);
        }
        return values()[code];
    }
}
