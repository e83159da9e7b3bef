package config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.ui.AppContext;

/**
 * The app's preference store (the default shared preferences of the application context) and the
 * credentials of the current login.
 */
public final class FeatureFlags {
    // The id and password the user logged in with; the trade session logs in with them too.
    public static String userId;
    public static String password;
    // Program identity sent in the handshakes of the update, push and trade servers.
    public static String loginId;
    public static String accountId;
    public static String accountKey;
    public static String sessionId;

    private static SharedPreferences prefs() {
        // Every call reads the same default preferences of AppContext.context, so that context
        // must be set before first use.
        return PreferenceManager.getDefaultSharedPreferences(AppContext.context);
    }

    /** A hidden text is looked up as a preference key: the stored text, else the key itself. */
    public static String decode(String encoded) {
        // For example, decode("k") with nothing stored under "k" returns "k".
        return prefs().getString(encoded, encoded);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /** A null value removes the key; a secure value is written to disk before this returns. */
    public static void putString(String key, String value, boolean secure) {
        SharedPreferences.Editor editor = prefs().edit().putString(key, value);
        if (secure) {
            // commit blocks the caller until the write has finished. apply returns at once and
            // writes later, so a value may be lost if the process dies first.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static boolean getBoolean(String key) {
        // A key that is missing reads as false.
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
