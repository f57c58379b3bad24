/*
 * Same as RemoteCallProxy, but also marked as implementing RemoteCallContract; its three
 * constructor arguments go unchanged to d_2.
 */
package ads.ipc;

import android.os.IBinder;

import com.google.android.gms.internal.play_billing.d_2;

public final class RemoteCallStub extends d_2 implements RemoteCallContract {
    public RemoteCallStub(final IBinder binder, final String string,
                          final int value) {
        super(binder, string, value);
    }
}
