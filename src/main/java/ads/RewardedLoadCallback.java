/*
 * Stores the outcome of a rewarded ad request on its RewardedAdManager: the ad on success, null on
 * failure.
 */
package ads;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import logging.Logger;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
    public final RewardedAdManager manager;

    public RewardedLoadCallback(RewardedAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.e(RewardedAdManager.LOG_TAG + "onAdFailedToLoad: " + loadAdError.getMessage());
        // Null lets the next loadRewardedAd call issue a fresh request.
        this.manager.rewardedAd = null;
    }

    @Override
    public final void onAdLoaded(RewardedAd loadedAd) {
        this.manager.rewardedAd = loadedAd;
        Logger.d(RewardedAdManager.LOG_TAG + "onAdLoaded");
        // no full-screen event needs handling here
        FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        };
        // A handler that overrides nothing leaves every full-screen event with
        // FullScreenContentCallback's default empty behaviour.
        loadedAd.setFullScreenContentCallback(fullScreenCallback);
    }
}
