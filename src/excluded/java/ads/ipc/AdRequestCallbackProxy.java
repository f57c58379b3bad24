/*
 * Client side of IRequestCallback over a binder: sendRequest writes the AdRequestParcel into the
 * parcel returned by x() and passes that parcel to Z with code 1, reading no reply.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.Parcel;

import ads.binder.ParcelHelper;

public final class AdRequestCallbackProxy extends com.google.android.gms.internal.play_billing.d_2 implements IRequestCallback {
    @Override
    public final void sendRequest(AdRequestParcel adRequestParcel) {
        Parcel data = x();
        ParcelHelper.writeParcelable(data, adRequestParcel);
        Z(data, 1);
    }

    public AdRequestCallbackProxy(IBinder iBinder, String descriptor, int transactionOffset) {
        super(iBinder, descriptor, transactionOffset);
    }
}
