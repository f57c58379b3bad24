package logging;

/**
 * The app's own log helpers. Each one joins its parts into one message for Logger.
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    /**
     * Logs a caught failure as a warning: the message followed by the exception.
     */
    public static void log(Throwable e, String msg) {
        // No separator is inserted, so msg must end with its own ": " or space. The exception adds
        // its toString, which is the class name and message.
        Logger.warn(msg + e);
    }

    /**
     * Appends tag and message to what the builder already holds and logs the result at debug level.
     */
    public static void logDebug(StringBuilder sb, String tag, String msg) {
        // The builder is changed in place, so reusing it repeats the earlier text in the next
        // message.
        Logger.debug(sb.append(tag).append(msg).toString());
    }

    /**
     * Appends tag, message and exception to what the builder already holds and logs the result as
     * a warning.
     */
    public static void logError(StringBuilder sb, String tag, String msg, Throwable e) {
        Logger.warn(sb.append(tag).append(msg).append(e).toString());
    }
}
