/*
 * Reacts to preference change notifications. The constructor's type chooses what the context is
 * cast to: 0 DnsActivity, 1 CustomDnsActivity, 2 SettingsActivity, and any other value
 * XVpnService. For the three activity types, the changed key is the third segment of the URI path.
 * For show_ads, the new value is the fourth segment. The activity branches update
 * purchase-dependent UI, settings and ads. The XVpnService branch ignores the key and restarts the
 * VPN on any change.
 */
package app.ui;

import android.content.ContextWrapper;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import ads.AdUtils;

import app.data.VpnUtils;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;
import dev.soldavo.android.dnschanger.vpn.XVpnService;

import logging.Logger;

import model.DnsEntry;

public final class PreferenceObserver extends ContentObserver {
    /**
     * The type must match the real class of context; a mismatch fails with ClassCastException on
     * the first change.
     */
    public final int type;
    public final ContextWrapper context;

    public PreferenceObserver(ContextWrapper context, Handler handler, int type) {
        super(handler);
        this.type = type;
        this.context = context;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        if (type == 0) {
            super.onChange(selfChange, uri);
            // Example: for a URI whose path segments are p0, p1, "vpn_status", index 2 selects the
            // vpn_status case. Keys not listed fall to default and are ignored.
            switch (uri.getPathSegments().get(2)) {
                case "is_purchased_hide_ads":
                    boolean isPurchasedHideAds = ((DnsActivity) context).appSettings.isPurchasedHideAds();
                    Logger.warn("DnsActivity:ContentObserver.Preference: isPurchasedHideAds: " + isPurchasedHideAds);
                    // Only a lost purchase triggers the toast and the expiry check; a purchase
                    // becoming active does nothing in this branch.
                    if (!isPurchasedHideAds) {
                        PopupToast.ofText(Toast.LENGTH_LONG,
                                ((DnsActivity) context).context,
                                ((DnsActivity) context).context.getResources().getString(R.string.payment_to_hide_ads_seems_to_be_refunded_or_expired))
                                .show();
                        AdUtils.checkHideAdsExpired(((DnsActivity) context).context, ((DnsActivity) context).appSettings);
                    }
                    break;
                case "is_purchased_auto_apply_to_new_apps":
                    boolean isPurchasedAutoApplyToNewApps = ((DnsActivity) context).appSettings.isPurchasedAutoApplyToNewApps();
                    Logger.warn("DnsActivity:ContentObserver.Preference: isPurchasedAutoApplyToNewApps" + isPurchasedAutoApplyToNewApps);
                    // When the purchase is gone, auto-apply to new apps is switched off in
                    // settings as well as reported.
                    if (!isPurchasedAutoApplyToNewApps) {
                        PopupToast.ofText(Toast.LENGTH_LONG,
                                ((DnsActivity) context).context,
                                ((DnsActivity) context).context.getResources().getString(R.string.purchase_seems_to_be_refunded))
                                .show();
                        ((DnsActivity) context).appSettings.setAutoApplyToNewApps(false);
                    }
                    break;
                case "is_purchased_custom_dns":
                    boolean isPurchasedCustomDns = ((DnsActivity) context).appSettings.isPurchasedCustomDns();
                    Logger.warn("DnsActivity:ContentObserver.Preference: isPurchasedCustomDns" + isPurchasedCustomDns);
                    if (!isPurchasedCustomDns) {
                        // The custom DNS is cleared only for users who did not use custom DNS
                        // before paying; for them nothing changes.
                        if (!((DnsActivity) context).appSettings.isUsedCustomDnsBeforePaid()) {
                            ((DnsActivity) context).customDns3rdText.setVisibility(View.VISIBLE);
                            PopupToast.ofText(Toast.LENGTH_LONG,
                                    ((DnsActivity) context).context,
                                    ((DnsActivity) context).context.getResources().getString(R.string.purchase_seems_to_be_refunded))
                                    .show();
                            ((DnsActivity) context).clearCustomDns();
                        }
                    } else {
                        ((DnsActivity) context).customDns3rdText.setVisibility(View.GONE);
                        // The tip flag is reset before the custom DNS screen opens, so a later
                        // change with the purchase still active does not open it again.
                        if (((DnsActivity) context).tipShown) {
                            ((DnsActivity) context).tipShown = false;
                            DnsActivity.startCustomDnsActivity((DnsActivity) context);
                        }
                    }
                    break;
                case "unblocked_apps":
                    // The count toast appears only when the VPN status is 1.
                    if (((DnsActivity) context).appSettings.getVpnStatus() == 1) {
                        int total = ((DnsActivity) context).appStore.getCount();
                        int unblocked = ((DnsActivity) context).appSettings.getInt("unblocked_apps");
                        // A stored -1 counts as zero unblocked apps. Example: 40 apps with 5
                        // unblocked shows a count of 35.
                        if (unblocked == -1) unblocked = 0;
                        Logger.debug("DnsActivity:ContentObserver.Preference:" + uri.getPathSegments().get(2) + ":" + unblocked + "/" + total);

                        String s;
                        // The DNS list and selected index are read under the activity's lock. Any
                        // failure, such as an out-of-range index, falls back to the label "DNS".
                        synchronized (((DnsActivity) context).lock) {
                            try {
                                s = ((DnsEntry) ((DnsActivity) context).dnsList.get(((DnsActivity) context).selectedDnsIndex)).name;
                            } catch (Exception e) {
                                Logger.warn("DnsActivity:ContentObserver.Preference: getSelectedDns: " + e);
                                s = "DNS";
                            }
                        }
                        Toast.makeText(((DnsActivity) context).context,
                                VpnUtils.formatDnsToPdAppCount(total - unblocked, ((DnsActivity) context).context, s),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "vpn_status":
                    int status = ((DnsActivity) context).appSettings.getVpnStatus();
                    Logger.debug("DnsActivity:ContentObserver.Preference:" + uri.getPathSegments().get(2) + ":" + status);
                    // The status is handed to ActionRunnable on the activity's main looper, so its
                    // work runs on the main thread whatever thread delivered the change.
                    new Handler(((DnsActivity) context).getMainLooper()).post(new ActionRunnable(this, status, 0));
                    break;
                case "show_ads":
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text or null gives false.
                    boolean showAds = Boolean.parseBoolean(uri.getPathSegments().get(3));
                    // A null ad manager means the change is ignored. Otherwise true loads a banner
                    // and a rewarded ad, and false clears the ads.
                    if (((DnsActivity) context).adManager != null) {
                        if (showAds) {
                            ((DnsActivity) context).adManager.loadBanner((DnsActivity) context, true, false);
                            ((DnsActivity) context).rewardedAdManager.loadRewardedAd(true);
                        } else {
                            ((DnsActivity) context).adManager.clear();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (type == 1) {
            CustomDnsActivity customDnsActivity = (CustomDnsActivity) this.context;
            super.onChange(selfChange, uri);
            // Only show_ads and is_purchased_hide_ads are handled for the custom DNS screen; other
            // keys are ignored.
            if (uri.getPathSegments().get(2).equals("show_ads")) {
                boolean showAds = Boolean.parseBoolean(uri.getPathSegments().get(3));
                if (customDnsActivity.adManager != null) {
                    if (showAds) {
                        customDnsActivity.adManager.loadBanner(customDnsActivity, true, false);
                    } else {
                        customDnsActivity.adManager.clear();
                    }
                }
            } else if (uri.getPathSegments().get(2).equals("is_purchased_hide_ads")) {
                boolean isPurchasedHideAds = customDnsActivity.appSettings.isPurchasedHideAds();
                Logger.warn("CustomDnsActivity:ContentObserver.Preference: isPurchasedHideAds: " + isPurchasedHideAds);
                if (!isPurchasedHideAds) {
                    PopupToast.ofText(Toast.LENGTH_LONG,
                            customDnsActivity.context, customDnsActivity.context.getResources().getString(R.string.payment_to_hide_ads_seems_to_be_refunded_or_expired))
                            .show();
                    AdUtils.checkHideAdsExpired(customDnsActivity.context, customDnsActivity.appSettings);
                }
            }
        } else if (type == 2) {
            SettingsActivity settingsActivity = (SettingsActivity) this.context;
            super.onChange(selfChange, uri);
            // The switch, the hint and the stored auto-apply setting are all made to follow the
            // current purchase state, whether it was gained or lost.
            if (uri.getPathSegments().get(2).equals("is_purchased_auto_apply_to_new_apps")) {
                boolean isPurchasedAutoApplyToNewApps = settingsActivity.appSettings.isPurchasedAutoApplyToNewApps();
                Logger.warn("SettingsActivity: onChange: isPurchasedAutoApplyToNewApps" + isPurchasedAutoApplyToNewApps);
                settingsActivity.autoApplySwitch.setChecked(isPurchasedAutoApplyToNewApps);
                if (isPurchasedAutoApplyToNewApps) {
                    settingsActivity.autoApplyHintView.setVisibility(View.GONE);
                } else {
                    settingsActivity.autoApplyHintView.setVisibility(View.VISIBLE);
                }
                settingsActivity.appSettings.setAutoApplyToNewApps(isPurchasedAutoApplyToNewApps);
            } else if (uri.getPathSegments().get(2).equals("show_ads")) {
                boolean showAds = Boolean.parseBoolean(uri.getPathSegments().get(3));
                if (settingsActivity.adsManager != null) {
                    if (showAds) {
                        settingsActivity.adsManager.loadBanner(settingsActivity, true, false);
                    } else {
                        settingsActivity.adsManager.clear();
                    }
                }
            } else if (uri.getPathSegments().get(2).equals("is_purchased_hide_ads")) {
                boolean isPurchasedHideAds = settingsActivity.appSettings.isPurchasedHideAds();
                Logger.warn("SettingsActivity: onChange: isPurchasedHideAds: " + isPurchasedHideAds);
                // An active hide-ads purchase turns ads off in both the switch and settings.
                // Otherwise the switch is checked only when checkHideAdsExpired returns true.
                if (isPurchasedHideAds) {
                    settingsActivity.showAdsSwitch.setChecked(false);
                    settingsActivity.appSettings.setShowAds(false);
                } else if (AdUtils.checkHideAdsExpired(settingsActivity.context, settingsActivity.appSettings)) {
                    settingsActivity.showAdsSwitch.setChecked(true);
                }
            }
        } else {
            // Every change on the observed URI tries to restart the VPN; the URI is only logged.
            XVpnService xVpnService = (XVpnService) context;
            super.onChange(selfChange, uri);
            Logger.debug("XVpnService:ContentObserver.Apps: " + uri.toString());
            try {
                // When the restart returns false, the VPN status is set to 2 and the notifications
                // are replaced with the ongoing one, built with -1L.
                if (!XVpnService.sendStartVpn(xVpnService.context, false, false)) {
                    Toast.makeText(xVpnService.context, xVpnService.context.getResources().getString(R.string.failed_to_establish_vpn), Toast.LENGTH_SHORT).show();
                    xVpnService.dnsSettings.setVpnStatus(2);
                    xVpnService.notificationHelper.cancelNotifications();
                    xVpnService.notificationHelper.showOngoingNotification(xVpnService.getApplicationContext(), xVpnService.appStore, xVpnService.dnsSettings, -1L);
                }
            } catch (Exception ex) {
                // Exceptions from the restart are logged and do not reach the observer's caller.
                Logger.warn("XVpnService:ContentObserver.Apps: " + ex);
            }
        }
    }
}
