package ads;

import com.google.android.gms.internal.play_billing.v1_2;

import ads.binder.AppOpenAdLoader;

import admob.LoadAdError;

import callback.LoadCallback;

import logging.Logger;

import java.util.Date;

public final class AppOpenLoadCallback extends LoadCallback {
    public final AppOpenAdManager manager;
    public final int orientation;

    public AppOpenLoadCallback(AppOpenAdManager manager, int orientation) {
        super(0);
        this.manager = manager;
        this.orientation = orientation;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.e(AppOpenAdManager.LOG_TAG + "loadAd: onAdFailedToLoad: " + ((String) loadAdError.c));
        this.manager.loading = false;
    }

    @Override
    public final void onAdLoaded(Object obj) {
        AppOpenAdLoader ad = (AppOpenAdLoader) obj;
        String str = AppOpenAdManager.LOG_TAG;
        v1_2.n(new StringBuilder(), str, "loadAd: onAdLoaded");

        AppOpenAdManager manager = this.manager;
        manager.ad = ad;
        manager.adOrientation = this.orientation;
        manager.loading = false;
        manager.loadTime = new Date().getTime();
    }
}
