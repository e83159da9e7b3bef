package app.ui;

import android.os.Build;

public final class SystemInfo {
	/** POST_NOTIFICATIONS is a runtime permission from Android 13 (API 33). */
	public static boolean supportsNotificationPermission() {
		// Below API 33 there is nothing to request at runtime.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
	}
}
