/*
 * Builds an ad manager for app-open ads in one of two ways: by sending the stored context,
 * request, unit id and size through a loader's binder transaction, or by calling a local factory
 * directly. prepare reports an "app_open" event and returns a new preparation object. The five
 * fields are set once in the constructor and read by both creation paths.
 */
package ads.ipc;

import ads.binder.AdManagerFactory;
import ads.binder.AdOverlayInterface;
import ads.binder.ParcelHelper;
import ads.dynamic.ObjectWrapper;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class AppOpenAdCreator extends AdCreator {
    public final Context context;
    public final RewardItemProxy adRequest;
    public final String adUnitId;
    public final AdOverlayInterface adSize;
    public final AdManagerProvider factory;

    public AppOpenAdCreator(AdManagerProvider factory, Context context,
                            RewardItemProxy adRequest, String adUnitId, AdOverlayInterface adSize) {
        this.context = context;
        this.adRequest = adRequest;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.factory = factory;
    }

    @Override
    public final Object prepare() {
        AdManagerProvider.reportEvent(context, "app_open");
        return new AdPreparation();
    }

    @Override
    public final Object createAdManager(SearchAppsLoader loader) {
        ObjectWrapper context = new ObjectWrapper(this.context);

        // Parcel values are positional, so this write order (wrapped context, request, unit id,
        // size interface, then the fixed integer) must match what transaction 13 reads.
        Parcel data = loader.obtainParcel();
        ParcelHelper.writeStrongInterface(data, context);
        ParcelHelper.writeParcelable(data, adRequest);
        data.writeString(adUnitId);
        ParcelHelper.writeStrongInterface(data, adSize);
        data.writeInt(244410000);
        Parcel reply = loader.transact(data, 13);

        AdManager result = null;
        // A null binder leaves the result null; a local object that is an AdManager is used as is,
        // and any other binder is wrapped in AdSource.
        IBinder binder = reply.readStrongBinder();
        if (binder != null) {
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdManager");
            if (iface instanceof AdManager)
                result = (AdManager) iface;
            else result = new AdSource(binder);
        }
        // The reply is recycled only after its binder has been read out.
        reply.recycle();
        return result;
    }

    @Override
    public final Object createAdManagerFromFactory() {
        return ((AdManagerFactory) factory.creator).createAdManager(context, adRequest,
                adUnitId, adSize, 4);
    }
}
