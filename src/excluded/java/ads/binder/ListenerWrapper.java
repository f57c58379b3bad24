/*
 * Forwards an ad failure to a remote owner by converting it to a ResponseInfoParcel, writing it
 * into the parcel from owner.x(), and sending it with owner.Z under code 3. Both branches of the
 * type switch run the same steps, so type does not change the outcome. A RemoteException is logged
 * and swallowed rather than rethrown.
 */
package ads.binder;

import android.os.Parcel;
import android.os.RemoteException;

import callback.AdFailureListener;
import ads.ipc.ResponseInfoParcel;
import failure.AdFailure;
import logging.Logger;

public final class ListenerWrapper implements AdFailureListener {
    public final int type;
    public final ListenerOwner owner;

    public ListenerWrapper(final ListenerOwner owner, final int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void notifyListener(final AdFailure listener) {
        switch (type) {
            case 0 -> {
                try {
                    ListenerOwner proxy = owner;
                    ResponseInfoParcel errorParcel = listener.toParcel();
                    Parcel parcel = proxy.x();
                    ParcelUtils.writeParcelable(parcel, errorParcel);
                    // Code 3 here differs from the code 4 that RewardAdapter sends for the same
                    // kind of failure.
                    proxy.Z(parcel, 3);
                } catch (RemoteException remoteException) {
                    Logger.error("", remoteException);
                }
            }
            default -> {
                try {
                    ListenerOwner proxy = owner;
                    ResponseInfoParcel errorParcel = listener.toParcel();
                    Parcel parcel = proxy.x();
                    ParcelUtils.writeParcelable(parcel, errorParcel);
                    proxy.Z(parcel, 3);
                } catch (RemoteException remoteException) {
                    Logger.error("", remoteException);
                }
            }
        }
    }
}
