/*
 * Keeps at most one preloaded rewarded ad for DnsActivity; RewardedLoadCallback stores the result.
 */
package ads;

import dev.soldavo.android.dnschanger.DnsActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class RewardedAdManager {
    public static final String LOG_TAG = RewardedAdManager.class.getSimpleName().concat(": ");
    public final DnsActivity activity;
    public final boolean adFree;
    public RewardedAd rewardedAd;

    public RewardedAdManager(DnsActivity dnsActivity, boolean adFree) {
        this.activity = dnsActivity;
        this.adFree = adFree;
    }

    public final void loadRewardedAd(boolean adEnable) {
        // Requests an ad only when ads are enabled, the user is not ad free and no ad is cached.
        if (adEnable && !this.adFree && this.rewardedAd == null) {
            try {
                // A SecurityException is swallowed, leaving rewardedAd null so that a later call
                // can try again.
                AdUtils.setTestDevices();
                RewardedAd.load(this.activity, "ca-app-pub-0000000000000000/0000000002",
                        new AdRequest.Builder().build(), new RewardedLoadCallback(this));
            } catch (SecurityException unused) {
            }
        }
    }
}
