package gate;

/** What the app-open ad calls once it is done showing; nothing waits on it. */
public final class ShowGate {
    /**
     * Does nothing, so any number of calls has no effect.
     */
    public static void release() {
    }
}
