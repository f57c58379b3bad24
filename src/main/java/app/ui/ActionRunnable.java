/*
 * Applies a VPN status code to one of two screens when run, with kind choosing the screen. Kind 0
 * pushes the status to the DNS screen, hides and records the always-on tip when it should no
 * longer show, and may post a delayed follow-up after a start. Kind 1 enables or disables the app
 * list and its refresh indicator.
 */
package app.ui;

import android.view.View;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import ads.AdUtils;
import app.data.SettingsRepository;
import tasks.ResultRunnable;

/**
 * One Runnable class that does several jobs, chosen by kind. target is cast to a different type in
 * each case, so kind and target must always be created as a matching pair. Kind 0 serves
 * DnsActivity (through PreferenceObserver), kind 1 MainActivity; the library kinds are kept in
 * src/excluded/java.
 */
public final class ActionRunnable implements Runnable {

    public final int kind;
    public final int arg;
    public final Object target;

    public ActionRunnable(Object target,int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // A kind other than 0 or 1 matches no case, so run does nothing.
        switch (kind) {
            case 0:
                DnsActivity activity = (DnsActivity) ((PreferenceObserver) target).context;
                int arg = this.arg;
                activity.updateVpnStatus(arg);

                // Status 4 skips the tip and start handling here. In kind 1 the same value
                // disables the list and shows the refresh indicator.
                if (arg != 4) {
                    if (!activity.shouldShowAlwaysOnTip(arg)) {
                        View alwaysOnCardLayout = activity.alwaysOnTipCardLayout;
                        if (alwaysOnCardLayout != null) {
                            alwaysOnCardLayout.setVisibility(View.GONE);
                        }
                        SettingsRepository settings = activity.settings;
                        settings.putValue("show_always_on_tip", Boolean.toString(false));
                    }
                    // vpnStarting is cleared right after this for every status other than 4, so
                    // later status updates do not post the ResultRunnable again; it is posted only
                    // when checkHideAdsExpired returns true.
                    if (activity.vpnStarting) {
                        if (AdUtils.checkHideAdsExpired(activity.baseActivity, activity.settings))
                            activity.handler.postDelayed(new ResultRunnable(2,this), 100);
                    }
                    activity.vpnStarting = false;
                }
                return;

            case 1:
                MainActivity mainActivity = ((SettingsObserver) target).activity;

                // Status 4 disables the list and turns refreshing on, and any other value reverses
                // both; swipeRefreshLayout may be null, so each use is guarded.
                if (this.arg == 4) {
                    mainActivity.setListEnabled(false);
                    if (mainActivity.swipeRefreshLayout != null)
                        mainActivity.swipeRefreshLayout.setRefreshing(true);
                } else {
                    mainActivity.setListEnabled(true);
                    if (mainActivity.swipeRefreshLayout != null)
                        mainActivity.swipeRefreshLayout.setRefreshing(false);
                }
                return;
        }
    }
}
