package logging;

import android.util.Log;

/**
 * The app's one logger, a thin wrapper over android.util.Log. Every message goes out under the
 * tag "example_dnschanger" (the tag XProvider logs with); callers put their class name at the
 * start of the message. The short names e/i/d and the aliases log/print/warning are the same
 * levels under the names some callers use.
 */
public final class Logger {
    /**
     * One tag for every message: filter the log by this tag, then by the class name each caller
     * puts first.
     */
    private static final String TAG = "example_dnschanger";

    private Logger() {
    }

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null", so a null never reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The aliases only forward, so a level changes only in debug, info, warn or error.
     */
    public static void d(String msg) {
        debug(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void print(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warning(String msg) {
        warn(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        error(msg);
    }
}
