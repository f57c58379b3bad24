package tasks;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardedAd;

import app.ui.ActionRunnable;
import app.ui.DnsActivityClickListener;
import app.ui.PopupToast;
import app.ui.PreferenceObserver;
import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.billing.BillingActivity;
import dev.soldavo.android.dnschanger.vpn.XVpnService;
import logging.Logger;

/**
 * The DNS screen's posted jobs, picked by kind; target is cast to the type that kind expects:
 * 2 (ActionRunnable of a PreferenceObserver on DnsActivity) shows the preloaded rewarded ad after
 * a VPN start, 3 (DnsActivityClickListener) opens the donate screen, 4 (DnsActivity) sends the
 * VPN start after the permission result.
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ResultRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // target must be an ActionRunnable whose target is a PreferenceObserver with a
                // DnsActivity context. Any other shape throws ClassCastException.
                DnsActivity activity = (DnsActivity) ((PreferenceObserver) ((ActionRunnable) target).target).context;
                RewardedAd rewardedAd = activity.rewardedAdManager == null ? null : activity.rewardedAdManager.rewardedAd;
                // With no manager or no loaded ad, nothing is shown.
                if (rewardedAd != null) {
                    // The reward is only logged; no setting changes.
                    rewardedAd.show(activity, rewardItem -> Logger.info("DnsActivity:onUserEarnedReward: " + rewardItem.getAmount()));
                }
                return;
            }
            case 3: {
                DnsActivity activity = ((DnsActivityClickListener) target).activity;
                activity.startActivity(new Intent(activity.baseActivity, BillingActivity.class));
                return;
            }
            // Every kind other than 2 and 3, not only 4, casts target to DnsActivity.
            default: {
                DnsActivity activity = (DnsActivity) target;
                Logger.info("DnsActivity:onActivityResult: sendStartVpn");
                // When the start request fails, a short toast is shown and the screen's VPN status
                // is reset.
                if (!XVpnService.sendStartVpn(activity.appContext, true, activity.settings.isReloadAppList())) {
                    PopupToast.ofText(Toast.LENGTH_SHORT, activity.appContext,
                            activity.getResources().getString(R.string.failed_to_establish_vpn)).show();
                    activity.resetVpnStatus();
                }
                return;
            }
        }
    }
}
