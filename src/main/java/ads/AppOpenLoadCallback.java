/*
 * Receives the result of an app open ad request and writes it back into the owning
 * AppOpenAdManager, clearing its loading flag on both outcomes.
 */
package ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import logging.ExceptionLogger;
import logging.Logger;

import java.util.Date;

public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final AppOpenAdManager manager;
    public final int orientation;

    public AppOpenLoadCallback(AppOpenAdManager manager, int orientation) {
        this.manager = manager;
        this.orientation = orientation;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.e(AppOpenAdManager.LOG_TAG + "loadAd: onAdFailedToLoad: " + loadAdError.getMessage());
        // Without this reset, loadAd would keep returning early and never retry.
        this.manager.loading = false;
    }

    @Override
    public final void onAdLoaded(AppOpenAd ad) {
        ExceptionLogger.logDebug(new StringBuilder(), AppOpenAdManager.LOG_TAG, "loadAd: onAdLoaded");

        AppOpenAdManager manager = this.manager;
        manager.ad = ad;
        manager.adOrientation = this.orientation;
        manager.loading = false;
        // This timestamp starts the four-hour window checked by isAdAvailable.
        manager.loadTime = new Date().getTime();
    }
}
