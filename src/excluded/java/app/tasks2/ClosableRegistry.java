/*
 * Holds an insertion-ordered map of tasks, an insertion-ordered set of pending keys and a volatile
 * cancelled flag, plus a helper that closes a possibly null AutoCloseable through v1_2.k.
 */
package app.tasks2;

import com.google.android.gms.internal.play_billing.v1_2;

import handlers.BillingErrorHandler;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ClosableRegistry {
    public final BillingErrorHandler pool = new BillingErrorHandler(23);
    public final LinkedHashMap tasks = new LinkedHashMap();
    public final LinkedHashSet pendingKeys = new LinkedHashSet();
    /**
     * Volatile so a write on one thread is seen by readers on other threads without locking.
     */
    public volatile boolean cancelled;

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            // A null closeable is skipped; any exception from closing is rethrown wrapped in
            // RuntimeException.
            try {
                v1_2.k(closeable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
