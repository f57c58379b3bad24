/*
 * Client proxy that asks a remote creator for an OfflineUtils binder. It sends a wrapped context,
 * an event listener and a fixed integer, then turns the returned binder into a usable interface.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import com.google.android.gms.internal.play_billing.d_2;
import dynamic.ObjectWrapper;

public final class OfflineUtilsCreatorProxy extends d_2 implements OfflineUtilsBridge {
    public OfflineUtilsCreatorProxy(IBinder target, String descriptor, int maxTransport) {
        super(target, descriptor, maxTransport);
    }

    public final OfflineUtils getOfflineUtils(ObjectWrapper context, EventListener listener) {
        Parcel p = this.x();
        ParcelUtils.writeParcelable(p, context);
        ParcelUtils.writeParcelable(p, listener);
        p.writeInt(244410000);
        // Transaction 1 waits for a reply, which carries either a binder or null.
        Parcel result = this.X(p, 1);
        IBinder b = result.readStrongBinder();
        OfflineUtils r;
        if (b == null) {
            r = null;
        } else {
            // A binder in the same process that already implements the interface is used directly.
            // Otherwise it is wrapped in an OfflineUtilsProxy.
            IInterface local = b.queryLocalInterface("com.google.android.gms.ads.internal.offline.IOfflineUtils");
            r = local instanceof OfflineUtils ? (OfflineUtils) local : new OfflineUtilsProxy(b);
        }
        // The reply parcel is recycled only after the binder has been read from it.
        result.recycle();
        return r;
    }
}
