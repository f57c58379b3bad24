/*
 * Thin subclass of d_2 that hands its binder, string and int unchanged to the base constructor.
 */
package ads.ipc;

import android.os.IBinder;

import com.google.android.gms.internal.play_billing.d_2;

public final class RemoteCallProxy extends d_2 {
    public RemoteCallProxy(final IBinder binder, final String string,
                          final int value) {
        super(binder, string, value);
    }
}
