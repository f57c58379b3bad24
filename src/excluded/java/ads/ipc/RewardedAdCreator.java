/*
 * Builds a rewarded-ad object for one context and ad request in three ways: a local holder after a
 * format check, a raw transaction through a RemoteCallProxy, or a creator loaded by name through
 * Logger. Both remote paths turn the returned IBinder into a RewardedAdInterface the same way. If
 * the binder has a local interface of that type, it is used directly; otherwise the binder is
 * wrapped in a RewardedAdProxy. A null binder yields null.
 */
package ads.ipc;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ads.binder.AdRequest;
import ads.binder.ParcelUtil;
import ads.binder.RewardedAdCreatorRemote;
import ads.binder.RewardedAdInterface;
import ads.binder.RewardedAdProxy;

import app.availability.ServiceHub;

import remote.LoadException;
import remote.Logger;

import wrappers.ObjectWrapper;

public final class RewardedAdCreator extends AdCreator {

    public final Context context;
    public final AdRequest adConfig;

    public RewardedAdCreator(Context context,
             AdRequest adConfig) {
        this.context = context;
        this.adConfig = adConfig;
    }

    @Override
    public final Object createRewardedAd() {
        // Runs Preconditions.checkFormat for the "rewarded" format before creating a holder named
        // by the IRewardedAd interface descriptor.
        Preconditions.checkFormat(context, "rewarded");
        return new RewardedAdHolder("com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
    }

    @Override
    public final Object createRemoteAd(RemoteCallProxy remoteCreator) {
        final ObjectWrapper wrapper = new ObjectWrapper(this.context);
        // The request parcel comes from the proxy's x(). The writes below must keep this order
        // (context wrapper, fixed string, request, int) because a Parcel is read back
        // positionally.
        final Parcel parcel = remoteCreator.x();
        ParcelUtil.writeValue(parcel, wrapper);
        parcel.writeString("ca-app-pub-0000000000000000/0000000000");
        ParcelUtil.writeValue(parcel, adConfig);
        parcel.writeInt(244410000);
        // Sends the parcel with code 12 through X. The reply's binder is read before the reply is
        // recycled below.
        final Parcel reply = remoteCreator.X(parcel, 12);
        final IBinder binder = reply.readStrongBinder();
        // value unused
        int holderCode = RewardedAdHolder.code;
        RewardedAdInterface proxy;
        if (binder == null) {
            proxy = null;
        } else {
            // The descriptor must equal the one the binder's interface was attached with; if not,
            // the lookup returns nothing and the binder is wrapped in RewardedAdProxy.
            final IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
            proxy = localInterface instanceof RewardedAdInterface ? (RewardedAdInterface) localInterface : new RewardedAdProxy(binder);
        }
        reply.recycle();
        return proxy;
    }

    @Override
    public final Object loadRewardedAd() {
        final AdRequest adConfig = this.adConfig;
        RewardedAdInterface proxy = null;
        try {
            final ObjectWrapper wrapper = new ObjectWrapper(this.context);
            // Loads the creator by class name with ServiceHub(22). It is asked for a new ad with
            // the same context wrapper, fixed string and request as the transaction path.
            final IBinder binder = ((RewardedAdCreatorRemote)
                    Logger.loadCreator(this.context, "com.google.android.gms.ads.rewarded.ChimeraRewardedAdCreatorImpl", new ServiceHub(22)))
                    .newRewardedAd(wrapper, "ca-app-pub-0000000000000000/0000000000", adConfig);
            if (binder != null) {
                final IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
                if (localInterface instanceof RewardedAdInterface) {
                    proxy = (RewardedAdInterface) localInterface;
                } else {
                    proxy = new RewardedAdProxy(binder);
                }
            }
        } catch (LoadException | RemoteException e) {
            // can't load successfully
            Logger.log(e);
        }
        // Null when the binder was null or when loading failed with LoadException or
        // RemoteException (logged above); other exceptions propagate.
        return proxy;
    }
}
