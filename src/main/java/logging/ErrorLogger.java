package logging;

import android.util.Log;

/**
 * Writes caught exceptions to the Android log, tagged with the class they were caught in.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /**
     * Logs an exception caught by source; source may be the object itself or its Class.
     */
    public static void log(Object source, Throwable e) {
        // A Class is used as it is, so static code can pass its own class. A null source falls
        // back to ErrorLogger as the tag.
        Class<?> type = source == null ? ErrorLogger.class : source instanceof Class ? (Class<?>) source : source.getClass();
        Log.e(type.getSimpleName(), String.valueOf(e), e);
    }

    /**
     * Logs an exception with no known source.
     */
    public static void logError(Throwable e) {
        log(null, e);
    }
}
