package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.internal.play_billing.v1_2;

import gate.ShowGate;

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
        v1_2.n(new StringBuilder(), AppOpenAdManager.LOG_TAG,
                "showAdIfAvailable: onAdDismissedFullScreenContent");
        AppOpenAdManager manager = this.manager;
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
        v1_2.n(new StringBuilder(), AppOpenAdManager.LOG_TAG,
                "showAdIfAvailable: onAdShowedFullScreenContent");
    }
}
