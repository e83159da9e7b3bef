package model;

/**
 * The first int of every packet body: 100 + ordinal.
 */
public enum ProtocolType {
    PRTC_AUTHENTICATION,
    PRTC_DATA,
    PRTC_MSG,
    PRTC_PING_CHECK;

    /**
     * For example, PRTC_MSG is 100 + 2 = 102.
     */
    public int toCode() {
        return 100 + ordinal();
    }
}
