/*
 * Builds an ad manager for search ads, either through binder transaction 10 sent via a loader or
 * through the local factory with a null size and the value 3. prepare reports a "search" event and
 * returns a new preparation object. The four fields are set once in the constructor and feed both
 * paths.
 */
package ads.ipc;

import ads.binder.AdManagerFactory;
import ads.binder.ParcelHelper;
import ads.dynamic.ObjectWrapper;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class SearchAdCreator extends AdCreator {
    public final Context context;
    public final RewardItemProxy adRequest;
    public final String adUnitId;
    public final AdManagerProvider factory;

    public SearchAdCreator(AdManagerProvider factory, Context context,
                           RewardItemProxy adRequest, String adUnitId) {
        this.context = context;
        this.adRequest = adRequest;
        this.adUnitId = adUnitId;
        this.factory = factory;
    }

    @Override
    public final Object prepare() {
        AdManagerProvider.reportEvent(context, "search");
        return new AdPreparation();
    }

    @Override
    public final Object createAdManager(SearchAppsLoader loader) {
        ObjectWrapper context = new ObjectWrapper(this.context);

        Parcel data = loader.obtainParcel();
        ParcelHelper.writeStrongInterface(data, context);
        ParcelHelper.writeParcelable(data, adRequest);
        data.writeString(adUnitId);
        // Unlike the app-open path, no size interface is written, so the fixed integer follows the
        // unit id directly; transaction 10 must read this exact order.
        data.writeInt(244410000);
        Parcel reply = loader.transact(data, 10);

        AdManager result = null;
        // A null binder yields a null result; a local AdManager is returned directly and any other
        // binder is wrapped in AdSource.
        IBinder binder = reply.readStrongBinder();
        if (binder != null) {
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdManager");
            if (iface instanceof AdManager)
                result = (AdManager) iface;
            else result = new AdSource(binder);
        }
        // Recycled only after the binder has been read from the reply.
        reply.recycle();
        return result;
    }

    @Override
    public final Object createAdManagerFromFactory() {
        // The size argument is passed as null here, where the app-open creator passes its size and
        // 4.
        return ((AdManagerFactory) factory.creator).createAdManager(context,
                adRequest, adUnitId, null, 3);
    }
}
