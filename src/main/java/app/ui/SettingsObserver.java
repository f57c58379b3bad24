/*
 * Watches content changes for MainActivity in two modes set at construction. Mode 0 reads the
 * uri's third path segment as a preference key and reacts to each key differently: vpn_status is
 * posted to the main thread, unblocked_apps is logged only while the VPN status is 1, show_ads
 * loads or clears the banner, and is_purchased_hide_ads warns when the purchase is gone. Any other
 * mode treats each change as an app change and reloads the app list.
 */
package app.ui;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import ads.AdUtils;
import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;
import logging.Logger;

public final class SettingsObserver extends ContentObserver {
    public final int mode;
    public final MainActivity activity;

    public SettingsObserver(MainActivity activity, Handler handler, int mode) {
        super(handler);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        switch (mode) {
            case 0: {
                super.onChange(selfChange, uri);
                // The uri needs at least three path segments, or get(2) throws. Keys not matched
                // here are ignored.
                if (uri.getPathSegments().get(2).equals("vpn_status")) {
                    int vpnStatus = activity.settings.getVpnStatus();
                    Logger.info("MainActivity: ContentObserver.Preference:" + uri.getPathSegments().get(2) + ":" + vpnStatus);
                    // UI work is posted to a new handler on the main looper, carrying the status
                    // read here and 1.
                    new Handler(activity.getMainLooper()).post(new ActionRunnable(this, vpnStatus, 1));
                } else if (uri.getPathSegments().get(2).equals("unblocked_apps")) {
                    if (activity.settings.getVpnStatus() == 1) {
                        int updated = 0;
                        int total = activity.recentAppsStore.getCount();
                        // getInt returning -1 is treated as no value and reported as 0. For
                        // example, -1 with getCount at 12 logs 0/12.
                        int count = activity.settings.getInt("unblocked_apps");
                        if (count != -1)
                            updated = count;
                        Logger.info("MainActivity: ContentObserver.Preference:" + uri.getPathSegments().get(2)
                                + ":" + updated + "/" + total);
                    }
                } else if (uri.getPathSegments().get(2).equals("show_ads")) {
                    // The value comes from the uri itself, not from settings. Anything other than
                    // "true", ignoring case, gives false, and a missing fourth segment throws.
                    boolean showAds = Boolean.parseBoolean(uri.getPathSegments().get(3));
                    // Without a banner manager, this change has no effect.
                    if (activity.bannerAdManager != null) {
                        if (showAds) {
                            activity.bannerAdManager.loadBanner(activity, true, false);
                        } else {
                            activity.bannerAdManager.clear();
                        }
                    }
                } else if (uri.getPathSegments().get(2).equals("is_purchased_hide_ads")) {
                    boolean isPurchasedHideAds = activity.settings.isPurchasedHideAds();
                    Logger.warn("MainActivity: ContentObserver.Preference: isPurchasedHideAds: " + isPurchasedHideAds);
                    // Only a false value raises the toast and the expiry check; true is just
                    // logged.
                    if (!isPurchasedHideAds) {
                        PopupToast.ofText(Toast.LENGTH_LONG, activity.activityContext,
                                activity.activityContext.getResources().getString(R.string.payment_to_hide_ads_seems_to_be_refunded_or_expired))
                                .show();
                        AdUtils.checkHideAdsExpired(activity.activityContext, activity.settings);
                    }
                }
                break;
            }
            default: {
                super.onChange(selfChange, uri);
                Logger.info("MainActivity: ContentObserver.Apps: " + uri.toString());
                // All flags are false here, whereas pull-to-refresh passes true as the third.
                activity.updateAppList(false, false, false);
                break;
            }
        }
    }
}
