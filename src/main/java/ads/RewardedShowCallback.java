/*
 * Handles a rewarded ad request made elsewhere. When the ad arrives, it hides the progress
 * indicator and shows the ad at once, passing the HideAdsReward listener to receive the reward. On
 * failure, it hides the progress indicator and shows a long error toast.
 */
package ads;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.ui.PopupToast;

import dev.soldavo.android.dnschanger.R;

import hideads.HideAdsReward;

import logging.Logger;

public final class RewardedShowCallback extends RewardedAdLoadCallback {
    public final AdsListener settingsHost;
    public final Activity activity;
    public final HideAdsReward listener;

    public RewardedShowCallback(AdsListener settingsHost, Activity activity, HideAdsReward reward) {
        this.settingsHost = settingsHost;
        this.activity = activity;
        this.listener = reward;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.e(AdConstants.LOG_TAG + "onAdFailedToLoad: " + loadAdError.getMessage());
        // Hidden on both paths, so the progress indicator never stays up after the request ends.
        this.settingsHost.hideProgress();
        PopupToast.ofText(Toast.LENGTH_LONG, this.activity, this.activity.getString(R.string.could_not_show_rewarded_ad_error_toast)).show();
    }

    @Override
    public final void onAdLoaded(RewardedAd rewardedAd) {
        this.settingsHost.hideProgress();
        // no full-screen event needs handling here
        FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        };
        rewardedAd.setFullScreenContentCallback(fullScreenCallback);
        // The listener passed to show receives the user's reward once it is earned.
        rewardedAd.show(this.activity, this.listener);
    }
}
