/*
 * Creates an interstitial-sized ad for the app-open flow through the ads manager factory and loads
 * it. The constructor fixes the ad unit id, an attempt count of 3 and the default request factory.
 * loadAd then creates the ad, attaches a full-screen callback that reports to the caller's
 * AppOpenLoadCallback, stamps the request time and sends the built request.
 */
package ads.binder;

import ads.AppOpenLoadCallback;
import ads.ipc.AdManagerFactory;
import ads.ipc.AdRequest;
import ads.ipc.AdRequestFactory;
import ads.ipc.AdSize;
import ads.ipc.AdsSettings;
import ads.ipc.AppOpenAdCreator;
import ads.ipc.AttemptLimit;
import ads.ipc.InterstitialAd;
import android.content.Context;
import android.os.RemoteException;
import support.Logger;

public final class InterstitialAdLoader {
    public final EventListener eventListener = new EventListener();
    public InterstitialAd interstitialAd;
    public final AdRequest adRequest;
    public final Context context;
    public final String adUnitId;
    public final AppOpenLoadCallback callback;
    public final AdRequestFactory helper;
    /**
     * An explicit AttemptLimit is set only when this differs from 3. With the constructor's value
     * of 3, none is set.
     */
    public final int maxAttempts;

    public InterstitialAdLoader(Context context, AdRequest adMobRequest, AppOpenLoadCallback callback) {
        this.context = context;
        this.adUnitId = "ca-app-pub-0000000000000000/0000000000";
        adRequest = adMobRequest;
        maxAttempts = 3;
        this.callback = callback;
        helper = AdRequestFactory.DEFAULT;
    }

    public final void loadAd() {
        InterstitialAd ad;
        AdRequest req = adRequest;
        try {
            long time = System.currentTimeMillis();
            AdSize size = new AdSize("interstitial_mb", 0, 0, false, 0, 0, null, false, false, false, false, true, false, false, false);
            AdManagerFactory factory = AdsSettings.instance.managerFactory;
            Context context1 = this.context;
            String adUnitId = this.adUnitId;
            EventListener listener = this.eventListener;
            // Creation may return null. In that case loadAd returns without stamping a load time
            // or attaching any callback.
            ad = (InterstitialAd) new AppOpenAdCreator(factory, context1, size, adUnitId, listener).create(context1, false);
            this.interstitialAd = ad;
            if (ad != null) {
                int maxAttempts = this.maxAttempts;
                if (maxAttempts != 3) {
                    ad.setAttemptLimit(new AttemptLimit(maxAttempts));
                }
            } else {
                return;
            }
            // The time is recorded only after the ad exists, so a failed creation leaves
            // lastLoadTime as it was.
            req.lastLoadTime = time;
            this.interstitialAd.setFullScreenCallback(new FullScreenCallbackStub(this.callback, this.adUnitId));
            ad.load(AdRequestFactory.buildRequest(context1, req));
        } catch (RemoteException error) {
            Logger.error(error);
        }
    }
}
