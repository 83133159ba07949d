package ad.policy;

import android.util.Log;

/**
 * The SDK's log. Messages go to logcat under their tag once init() has run.
 */
public final class FileLogger {
    /**
     * Volatile so an init() on one thread is seen by loggers on others.
     */
    private static volatile boolean enabled;

    private FileLogger() {
    }

    /**
     * Nothing turns logging off again.
     */
    public static void init() {
        enabled = true;
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
