/*
 * Grants the hide-ads reward once the user finishes a rewarded ad on the settings screen. It
 * stores the ad unit's reward amount for later grants, turns ads off, and sets an expiry the
 * stored number of hours from now.
 */
package hideads;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import ads.AdConstants;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;
import logging.Logger;

import java.util.concurrent.TimeUnit;

/** The settings screen's reward for watching a rewarded ad: ads are hidden for the stored hours. */
public final class HideAdsReward implements OnUserEarnedRewardListener {
    public final SettingsActivity activity;
    public final int hours;

    public HideAdsReward(SettingsActivity activity, int hours) {
        this.activity = activity;
        this.hours = hours;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        Logger.info(AdConstants.LOG_TAG + "onUserEarnedReward: type=" + rewardItem.getType() + ", amount=" + rewardItem.getAmount());
        final HideAdsReward reward = this;
        final SettingsActivity settingsActivity = reward.activity;
        final int amount = reward.hours;
        // A differing amount only changes the stored hours for the next grant; this grant and its
        // toast still use hours.
        if (amount != rewardItem.getAmount()) {
            settingsActivity.appSettings.putValue("hide_ads_hours_by_watch_ad", Integer.toString(rewardItem.getAmount()));
        }
        final Context context = settingsActivity.context;
        final String msg = String.format(context.getString(R.string.congratulation_earned_reward_ad_to_hide_ads_within_ps_hours), amount);
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        // Both the switch and the stored setting are changed, so the screen matches the store.
        settingsActivity.showAdsSwitch.setChecked(false);
        settingsActivity.appSettings.setShowAds(false);
        // The expiry is an epoch-millisecond string: with hours 24 it is now plus 86,400,000.
        settingsActivity.appSettings.putValue("hide_ads_expiration_time", Long.toString(TimeUnit.HOURS.toMillis(amount) + System.currentTimeMillis()));
    }
}
