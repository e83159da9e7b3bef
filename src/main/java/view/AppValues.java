package view;

/**
 * Static values the app's code shares.
 */
public class AppValues {
    // The app's version as it reports itself to the servers (yyMMdd + build); the update server
    // offers only files with a newer number.
    public static final String appVersion = "23100601";
    // Names the update-server connection (SocketClient tag)
    public static final String updateSocketName = "update server";
    // Server requests arrive as this offset + RequestType ordinal
    public static final int requestOffset = 1001;

    /**
     * The value with exactly the given decimals, rounded half up, with no grouping, e.g.
     * (12.345, 2) gives "12.35"; prices built this way parse back with parseScaledLong.
     */
    public static String formatNumber(double value, int decimals) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 12.345 rounds up
        // to 12.35 instead of going by the slightly smaller binary value.
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Whether the must-read notice with this id was read already: NoticeDialog's read button
     * stores the flag "MustReadNoticeId_" + id.
     */
    public static boolean isNoticeRead(int id) {
        return config.FeatureFlags.getBoolean("MustReadNoticeId_" + id);
    }
}
