package app.ui;

import android.view.View;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import ads.AdUtils;
import billing.BaseActivity;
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
        switch (kind) {
            case 0:
                DnsActivity activity = (DnsActivity) ((PreferenceObserver) target).context;
                int arg = this.arg;
                int activity_ = DnsActivity.DEFAULT_FLAG;
                activity.updateVpnStatus(arg);

                // State 4 only updates the state display. Any other state may hide the always-on
                // tip for good and clears vpnStarting.
                if (arg != 4) {
                    if (!((DnsActivity) ((PreferenceObserver) target).context).shouldShowAlwaysOnTip(arg)) {
                        View alwaysOnCardLayout = ((DnsActivity) ((PreferenceObserver) target).context).alwaysOnTipCardLayout;
                        if (alwaysOnCardLayout != null) {
                            alwaysOnCardLayout.setVisibility(View.GONE);
                        }
                        SettingsRepository settings = ((DnsActivity) ((PreferenceObserver) target).context).settings;
                        settings.putValue("show_always_on_tip", Boolean.toString(false));
                    }
                    if (((DnsActivity) ((PreferenceObserver) target).context).vpnStarting) {

                        BaseActivity base = (DnsActivity) ((PreferenceObserver) target).context;
                        // The delayed ResultRunnable is posted only when a VPN start was in
                        // progress and the hide-ads check returns true.
                        if (AdUtils.checkHideAdsExpired(base.baseActivity, base.settings))
                            ((DnsActivity) ((PreferenceObserver) target).context).handler.postDelayed(new ResultRunnable(2,this), 100);
                    }
                    ((DnsActivity) ((PreferenceObserver) target).context).vpnStarting = false;
                }
                return;

            case 1:
                SettingsObserver proxy = (SettingsObserver) target;
                MainActivity mainActivity = ((SettingsObserver) target).activity;
                int index = MainActivity.DEFAULT_OPTION;

                // State 4 disables the controls and shows the refresh spinner. Every other state
                // enables the controls and stops the spinner.
                if (this.arg == 4) {
                    ((SettingsObserver) target).activity.setListEnabled(false);
                    if (((SettingsObserver) target).activity.swipeRefreshLayout != null)
                        ((SettingsObserver) target).activity.swipeRefreshLayout.setRefreshing(true);
                } else {
                    ((SettingsObserver) target).activity.setListEnabled(true);
                    if (((SettingsObserver) target).activity.swipeRefreshLayout != null)
                        ((SettingsObserver) target).activity.swipeRefreshLayout.setRefreshing(false);
                }
                return;
        }
    }
}
