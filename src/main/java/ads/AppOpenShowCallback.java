/*
 * Tracks an app open ad while it is on screen. When the ad is closed or fails to show, the manager
 * drops the single-use ad, clears its showing flag, calls ShowGate.release and requests the next
 * ad with the same activity.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import gate.ShowGate;

import logging.ExceptionLogger;
import logging.Logger;

public final class AppOpenShowCallback extends FullScreenContentCallback {
    public final AppOpenAdManager manager;
    public final Activity activity;

    public AppOpenShowCallback(AppOpenAdManager manager, ShowGate showGate, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        ExceptionLogger.logDebug(new StringBuilder(), AppOpenAdManager.LOG_TAG,
                "showAdIfAvailable: onAdDismissedFullScreenContent");
        AppOpenAdManager manager = this.manager;
        // The ad is discarded before loadAd, because loadAd would otherwise still find it
        // available and skip loading.
        manager.ad = null;
        manager.showing = false;
        ShowGate.release();
        manager.loadAd(this.activity);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        Logger.e(AppOpenAdManager.LOG_TAG + "showAdIfAvailable: onAdFailedToShowFullScreenContent: " +
                adError.getMessage());
        AppOpenAdManager manager = this.manager;
        manager.ad = null;
        manager.showing = false;
        ShowGate.release();
        manager.loadAd(this.activity);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        // Only logs; OpenAdApplication already set showing to true before calling show.
        ExceptionLogger.logDebug(new StringBuilder(), AppOpenAdManager.LOG_TAG,
                "showAdIfAvailable: onAdShowedFullScreenContent");
    }
}
