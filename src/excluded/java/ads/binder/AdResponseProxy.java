/*
 * Calls a remote ad response object over binder and turns each binder it returns into a typed
 * interface. Each getter passes x() to X with its transaction code, 14 for attribution info and 11
 * for the video controller, and reads one strong binder from the reply. It prefers the local
 * interface found under the matching descriptor, otherwise wraps the binder in a new proxy, and
 * then recycles the reply.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.play_billing.d_2;

import ads.ipc.ICallbackMarker;
import ads.ipc.VideoControllerProxy;

public final class AdResponseProxy extends d_2 {
    public AdResponseProxy(IBinder target, String descriptor, int maxTransport) {
        super(target, descriptor, maxTransport);
    }

    /**
     * Returns null when the reply carries no binder rather than failing.
     */
    public final AttributionInfoProxy getAttributionInfo() {
        Parcel parcel = X(x(), 14);
        AttributionInfoProxy attributionInfo = null;
        IBinder readStrongBinder = parcel.readStrongBinder();
        if (readStrongBinder != null) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IAttributionInfo");
            if (queryLocalInterface instanceof AttributionInfoProxy) {
                attributionInfo = (AttributionInfoProxy) queryLocalInterface;
            } else {
                attributionInfo = new AttributionInfoProxy(readStrongBinder, "com.google.android.gms.ads.internal.formats.client.IAttributionInfo", 1);
            }
        }
        parcel.recycle();
        return attributionInfo;
    }

    public final ICallbackMarker getVideoController() {
        Parcel parcel = X(x(), 11);
        ICallbackMarker videoController = null;
        IBinder readStrongBinder = parcel.readStrongBinder();
        if (readStrongBinder != null) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoController");
            // A local object that is not an ICallbackMarker is wrapped as if it were remote.
            if (queryLocalInterface instanceof ICallbackMarker) {
                videoController = (ICallbackMarker) queryLocalInterface;
            } else {
                videoController = new VideoControllerProxy(readStrongBinder);
            }
        }
        parcel.recycle();
        return videoController;
    }
}
