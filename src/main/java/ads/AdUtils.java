/*
 * Decides whether ads should show again once a timed hide-ads period ends, and sets the Mobile Ads
 * SDK's test device list; the ad managers in this package call setTestDevices before each load.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import dev.soldavo.android.dnschanger.R;

import java.util.AbstractCollection;
import java.util.ArrayList;

import app.data.SettingsRepository;
import app.ui.PopupToast;

public abstract class AdUtils {
    public static final String LOG_TAG = AdUtils.class.getSimpleName().concat(": ");

    /**
     * Returns true when ads should show. The checks run in order: an explicit show flag wins, then
     * a purchase, then the expiry time. For example, with an expiry of 5000, a current time of
     * 4000 keeps ads hidden and 5001 ends the period.
     */
    public static boolean checkHideAdsExpired(Context baseActivity, SettingsRepository settingsRepository) {
        if (settingsRepository.isShowAds()) {
            return true;
        }
        if (settingsRepository.isPurchasedHideAds()) {
            return false;
        }
        if (System.currentTimeMillis() <= settingsRepository.getLong("hide_ads_expiration_time")) {
            return false;
        }

        // Only the expiring path reaches here, so the toast appears once; after that the stored
        // show flag makes later calls return early.
        PopupToast.ofResource(baseActivity, R.string.the_time_to_hide_ads_has_expired, 1).showDelayed(250L);
        settingsRepository.setShowAds(true);
        return true;
    }

    public static void setTestDevices() {
        ArrayList<String> testDeviceIds = new ArrayList<>();
        AbstractCollection<String> testDevices = new StringList();
        testDevices.add("B06CBB40CF073A72958E25941571E487");
        testDevices.add("C24B7587FC7375943629157689FCFC81");
        testDeviceIds.clear();
        testDeviceIds.addAll(testDevices);
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }
}
