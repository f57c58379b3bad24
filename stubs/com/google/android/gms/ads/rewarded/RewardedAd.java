// Stand-in for Google Mobile Ads' RewardedAd (not served by any registry here): a rewarded ad
// that loads at once and, when shown, is shown, earns its reward and is dismissed straight away
// (no screen is drawn). All callbacks are posted on the main Looper. The reward is this stand-in's
// configuration of the ad unit (rewardType, rewardAmount), which tests may change.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    /** The reward the ad unit grants: its type. */
    public static volatile String rewardType = "hours";
    /** The reward the ad unit grants: its amount. */
    public static volatile int rewardAmount = 24;
    /** Test hook: while set, every load fails with this error. */
    public static volatile LoadAdError loadError;
    /** Test hook: how many ads have been shown. */
    public static volatile int showCount;

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            final RewardedAdLoadCallback loadCallback) {
        if (context == null || adUnitId == null || adRequest == null || loadCallback == null) {
            throw new IllegalArgumentException("Context, ad unit ID, AdRequest and callback cannot be null.");
        }
        // Loading fails only through this hook, unlike the real SDK, which fails on network or
        // no-fill errors.
        final LoadAdError error = loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Showed, reward earned, dismissed; a second show of the same ad fails to show. */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final boolean again = shown;
        shown = true;
        if (!again) {
            showCount++;
        }
        final String type = rewardType;
        final int amount = rewardAmount;
        // The activity is ignored. Reward and dismissal follow the show at once, not after the
        // user has watched.
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (again) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown."));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return type;
                    }

                    @Override
                    public int getAmount() {
                        return amount;
                    }
                });
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
