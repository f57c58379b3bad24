package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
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

    public RewardedShowCallback(AdsListener settingsHost, Activity activity, HideAdsReward purchaseManager) {
        this.settingsHost = settingsHost;
        this.activity = activity;
        this.listener = purchaseManager;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.e(AdConstants.LOG_TAG + "onAdFailedToLoad: " + loadAdError.getMessage());
        this.settingsHost.hideProgress();
        Context activity2 = this.activity;
        PopupToast.ofText(1, activity2, activity2.getString(R.string.could_not_show_rewarded_ad_error_toast)).show();
    }

    @Override
    public final void onAdLoaded(RewardedAd rewardedAd) {
        this.settingsHost.hideProgress();
        // the first commit's callback here (com.google.ads.mediation.d_2 kind 2) lost its body
        FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        };
        rewardedAd.setFullScreenContentCallback(fullScreenCallback);
        Activity activity2 = this.activity;
        OnUserEarnedRewardListener rewardListener = this.listener;
        rewardedAd.show(activity2, rewardListener);
    }
}
