/*
 * Handles every clickable control on the DNS screen with one listener, where the action id given
 * at construction picks the behaviour. Actions dismiss the always-on or donate tips, open the
 * billing, settings, main and custom DNS screens or a purchase flow, open the developer's store
 * page, open the spinner, or start the VPN connection. Settings are written as strings through
 * putValue. Ids without their own case open settings the same way as id 5.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.billing.BillingActivity;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;
import app.data.UiUtils;
import app.data.VpnUtils;
import billing.BaseActivity;
import billing.BillingManager;
import logging.Logger;
import tasks.ResultRunnable;

public final class DnsActivityClickListener implements View.OnClickListener {

    public final int actionId;
    public final DnsActivity activity;

    public DnsActivityClickListener(DnsActivity activity, int actionId) {
        this.actionId= actionId;
        this.activity= activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            // Hiding the tip also stores the state of the "don't show" checkbox, so the choice
            // persists.
            case 0: {
                activity.alwaysOnTipCardLayout.setVisibility(View.GONE);
                activity.settings.putValue("show_always_on_tip", Boolean.toString(false));
                activity.settings.putValue("not_show_always_on_tip", Boolean.toString(activity.alwaysOnTipNotShowCheck.isChecked()));
                return;
            }
            case 1: {
                // The always-on dialog is offered only when always-on VPN is supported, not
                // already enabled, and no such dialog is showing, so repeated taps don't stack
                // dialogs. The tip is hidden in every case.
                if(VpnUtils.isAlwaysOnVpnSupported()) {
                    if (VpnUtils.isAlwaysOnEnabled(activity.baseActivity) == false && (activity.alwaysOnDialog == null || !activity.alwaysOnDialog.isShowing())) {
                        activity.alwaysOnDialog = UiUtils.createAlwaysOnDialog(activity.dnsActivity, true);
                        activity.alwaysOnDialog.show();

                        UiUtils.setDialogOnBottom(activity.alwaysOnDialog);
                    }
                }
                activity.alwaysOnTipCardLayout.setVisibility(View.GONE);
                activity.settings.putValue("show_always_on_tip", Boolean.toString(false));
                activity.settings.putValue("not_show_always_on_tip", Boolean.toString(activity.alwaysOnTipNotShowCheck.isChecked()));
                return;
            }
            case 2: {
                // Dismissing the donate tip writes three values together: the tip flag, an open
                // count reset to 0, and the current time in milliseconds. When the guide tip is
                // not shown, the scroll view is also scrolled.
                activity.settings.putValue("show_donate_tip2", Boolean.toString(false));
                activity.settings.putValue("open_app_count", Integer.toString(0));
                activity.settings.putValue("tip_change_last_time", Long.toString(System.currentTimeMillis()));
                activity.donateTipCardLayout.setVisibility(View.GONE);
                if(activity.settings.isShowGuideTip() == false) {
                    UiUtils.scrollViewTo(activity.scrollView, false, 0);
                }
                return;
            }
            case 3: {
                Intent intent;
                BaseActivity baseActivity = activity.baseActivity;
                intent = new Intent(baseActivity, BillingActivity.class);
                activity.startActivity(intent);
                return;
            }
            case 4: {
                // The same reset as action 2 runs only while the donate tip is still flagged, with
                // 100 passed to scrollViewTo instead of 0. ResultRunnable 3 is posted either way.
                if (activity.settings.isShowDonateTip2()) {
                    activity.settings.putValue("show_donate_tip2", Boolean.toString(false));
                    activity.settings.putValue("open_app_count", Integer.toString(0));
                    activity.settings.putValue("tip_change_last_time", Long.toString(System.currentTimeMillis()));
                    if (activity.settings.isShowGuideTip() == false) {
                        UiUtils.scrollViewTo(activity.scrollView, false, 100);
                    }
                }
                activity.handler.post(new ResultRunnable(3, this));
                return;
            }
            case 5: {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setClass(activity.baseActivity, SettingsActivity.class);
                // REORDER_TO_FRONT brings an existing SettingsActivity forward instead of creating
                // another, and SINGLE_TOP avoids a duplicate when it is already on top.
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(i);
                return;
            }
            case 6: {
                try {
                    // The market: link needs an app that handles it; if startActivity throws, the
                    // web address is tried, and a second failure is only logged.
                    Uri uri = Uri.parse("market://developer?id=Demo+Developer");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(i);
                }
                catch (Exception ex) {
                    Logger.warn("DnsActivity:Open Demo Developer 1: " + ex);
                    try {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Demo+Developer");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(i);
                    }
                    catch (Exception ex2) {
                        Logger.warn("DnsActivity:Open Demo Developer 2: " + ex2);
                    }
                }
                return;
            }
            case 7: {
                // performClick opens the spinner's choices as if the user had tapped it.
                activity.spinner.performClick();
                return;
            }
            case 8: {
                // The custom DNS screen opens if the feature was bought or used before it became
                // paid. Otherwise tipShown is set and a purchase of the item at FEATURE_IDS index
                // 1 starts.
                if(activity.settings.isPurchasedCustomDns() || activity.settings.isUsedCustomDnsBeforePaid()) {
                    DnsActivity.startCustomDnsActivity(activity);
                }
                else {
                    activity.tipShown = true;
                    String itemId = BillingManager.FEATURE_IDS.get(1);
                    activity.launchPurchase(itemId);
                }
                return;
            }
            case 9: {
                try {
                    final Intent i = new Intent(activity.baseActivity, MainActivity.class);
                    activity.startActivity(i);
                    try {
                        // Passing 0, 0 turns off the transition animation. Its own catch keeps a
                        // failure here from being reported as a failed start.
                        activity.overridePendingTransition(0, 0);
                    } catch (Exception ex) {
                        Logger.warn("DnsActivity:MainActivity.overridePendingTransition: " + ex);
                    }
                } catch (Exception ex2) {
                    // The toast appears only when starting MainActivity throws.
                    PopupToast.ofText(Toast.LENGTH_SHORT, activity.baseActivity, activity.getResources().getString(R.string.error_occurred_please_try_again)).show();
                    Logger.warn("DnsActivity:MainActivity.start failed: " + ex2);
                }
                return;
            }

            case 10: {
                activity.startVpnConnection();
                return;
            }
            // Covers every other action id with the same settings intent as action 5.
            default: {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(activity.baseActivity, SettingsActivity.class);
                final int flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP;
                intent.setFlags(flags);
                activity.startActivity(intent);
                return;
            }
        }
    }

}
