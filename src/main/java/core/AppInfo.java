package core;

/**
 * Names the app's push/notify connection (SocketClient tag).
 */
public final class AppInfo {
    public static final String socketName = "push server";

    /**
     * Holds constants only and is never instantiated.
     */
    private AppInfo() {
    }
}
