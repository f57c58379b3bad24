package settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import ads.AdUtils;
import ads.RewardedShowCallback;

import app.data.DismissClickListener;
import app.ui.DialogCancelListener;
import app.ui.VpnPermissionListener;

import billing.BillingManager;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;
import dev.soldavo.android.dnschanger.vpn.XVpnService;

import hideads.HideAdsReward;

import logging.Logger;

/**
 * Click handler for SettingsActivity. kind picks the row: 0 back, 1 always-on mode, 2 auto-apply
 * to new apps, 3 about, 4 show ads. As a dialog listener, kind 4 is the positive button of the
 * hide-ads dialog, which shows the rewarded ad.
 */
public final class SettingsClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Every kind not listed, 4 included, falls to default, the show-ads row.
        switch (kind) {
            case 0: {
                activity.onBackAction();
                return;
            }
            case 1: {
                // The VPN is prepared first: request 100 then opens the always-on dialog. Codes 3
                // and 4 were already told to the user by prepareVpn.
                Object prepareResult = XVpnService.prepareVpn(activity.context);
                if (prepareResult instanceof Intent) {
                    // The dialog is built only while none is showing, so repeated taps do not
                    // stack dialogs. The about dialog shares this field, so either one blocks the
                    // other.
                    if (activity.dialog == null || !activity.dialog.isShowing()) {
                        activity.dialog = new AlertDialog.Builder(activity.context)
                                .setTitle(R.string.vpn_connection_request)
                                .setMessage(R.string.request_vpn_permission_dialog_message)
                                .setOnCancelListener(new DialogCancelListener(2, activity))
                                .setPositiveButton(R.string.ok, new VpnPermissionListener(activity, (Intent) prepareResult, 3))
                                .setNegativeButton(R.string.cancel, new DismissClickListener(0))
                                .create();
                        activity.dialog.show();
                    }
                } else if (prepareResult instanceof Integer && ((Integer) prepareResult).intValue() == 1) {
                    activity.onActivityResult(100, SettingsActivity.RESULT_OK, null);
                }
                return;
            }
            case 2: {
                // Auto-apply toggles once purchased; before that the tap starts the purchase.
                if (activity.appSettings.isPurchasedAutoApplyToNewApps()) {
                    boolean autoApply = !activity.appSettings.isAutoApplyToNewApps();
                    activity.appSettings.setAutoApplyToNewApps(autoApply);
                    activity.autoApplySwitch.setChecked(autoApply);
                } else {
                    // The switch is left unchanged. Only a tap after the purchase is recorded
                    // toggles the setting.
                    activity.launchPurchase(BillingManager.FEATURE_IDS.get(0));
                }
                return;
            }
            case 3: {
                // If the package lookup fails, version stays "" and the about text shows no
                // version.
                String version = "";
                try {
                    version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    Logger.warn("SettingsActivity: about: " + e);
                }
                if (activity.dialog == null || !activity.dialog.isShowing()) {
                    activity.dialog = new AlertDialog.Builder(activity.context)
                            .setTitle(R.string.settings_about)
                            .setMessage(activity.getString(R.string.settings_about_message, activity.getString(R.string.app_name), version))
                            .setPositiveButton(R.string.ok, new DismissClickListener(0))
                            .create();
                    activity.dialog.show();
                }
                return;
            }
            default: {
                // Ads go off at once while hide-ads is purchased or its period runs; otherwise
                // only a watched rewarded ad turns them off. Turning them on is always free.
                if (activity.showAdsSwitch.isChecked()) {
                    if (activity.appSettings.isPurchasedHideAds()
                            || System.currentTimeMillis() <= activity.appSettings.getLong("hide_ads_expiration_time")) {
                        activity.showAdsSwitch.setChecked(false);
                        activity.appSettings.setShowAds(false);
                    } else if (activity.confirmDialog == null || !activity.confirmDialog.isShowing()) {
                        activity.confirmDialog = new AlertDialog.Builder(activity.context)
                                .setTitle(R.string.settings_show_ads)
                                .setMessage(String.format(activity.getString(R.string.settings_hide_ads_by_watch_ad), getRewardHours()))
                                .setPositiveButton(R.string.settings_watch_ad, this)
                                .setNegativeButton(R.string.cancel, new DismissClickListener(0))
                                .create();
                        activity.confirmDialog.show();
                    }
                } else {
                    activity.showAdsSwitch.setChecked(true);
                    activity.appSettings.setShowAds(true);
                }
                return;
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The confirm dialog closes before the progress shows.
        dialog.dismiss();
        // The progress shows until the ad has loaded or failed (RewardedShowCallback hides it).
        activity.showProgress();
        try {
            AdUtils.setTestDevices();
            RewardedAd.load(activity, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                    new RewardedShowCallback(activity, activity, new HideAdsReward(activity, getRewardHours())));
        } catch (SecurityException e) {
            // No load callback will run after this exception, so the progress is hidden here.
            activity.hideProgress();
            Logger.warn("SettingsActivity: loadRewardedAd: " + e);
        }
    }

    /** The hours a watched ad hides ads for: the last rewarded amount, 24 before any. */
    public final int getRewardHours() {
        int hours = activity.appSettings.getInt("hide_ads_hours_by_watch_ad");
        // For example, a stored 12 gives 12, while 0 or a negative value gives 24.
        return hours > 0 ? hours : 24;
    }
}
