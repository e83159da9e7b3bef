package model;

/**
 * Requests the server makes of the client (SDT_REQUEST from the server): AppValues.requestOffset
 * (1001) + ordinal.
 */
public enum RequestType {
    /**
     * This constant's code is 1001 + 0 = 1001; any constant added later takes the next code.
     */
    BDN_SERVER_REQ_CHANGE_CONNECTING_SERVER;
}
