package app.ui;

import android.view.View;

import androidx.work.impl.foreground.SystemForegroundService;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import ads.AdUtils;
import billing.BaseActivity;
import app.data.SettingsRepository;
import tasks.ResultRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * One Runnable class that does several jobs, chosen by kind. target is cast to a different type in
 * each case, so kind and target must always be created as a matching pair.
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

    /**
     * Makes a kind-3 runnable. The callbacks are copied into a new list, so later changes to cbs
     * do not affect this run. throwable is not used.
     */
    public ActionRunnable(List cbs, int state, Throwable throwable) {
        this.kind = 3;
        m3.a_2.h(cbs, "initCallbacks cannot be null");
        this.target = new ArrayList(cbs);
        this.arg = state;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DnsActivity activity = (DnsActivity) ((PreferenceObserver) target).context;
                int arg = this.arg;
                int activity_ = DnsActivity.DEFAULT_FLAG;
                activity.updateState(arg);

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
                AttributionInfoProxy proxy = (AttributionInfoProxy) target;
                MainActivity mainActivity = ((AttributionInfoProxy) target).activity;
                int index = MainActivity.DEFAULT_OPTION;

                // State 4 disables the controls and shows the refresh spinner. Every other state
                // enables the controls and stops the spinner.
                if (this.arg == 4) {
                    ((AttributionInfoProxy) target).activity.setControlsEnabled(false);
                    if (((AttributionInfoProxy) target).activity.swipeRefreshLayout != null)
                        ((AttributionInfoProxy) target).activity.swipeRefreshLayout.setRefreshing(true);
                } else {
                    ((AttributionInfoProxy) target).activity.setControlsEnabled(true);
                    if (((AttributionInfoProxy) target).activity.swipeRefreshLayout != null)
                        ((AttributionInfoProxy) target).activity.swipeRefreshLayout.setRefreshing(false);
                }
                return;

            case 2:
                ((g3.i_2) target).f(this.arg);
                return;

            case 3:
                ArrayList list = (ArrayList)this.target;
                int len = list.size();
                int state = this.arg;
                int i = 0;
                // The callbacks' a() runs only when the state is 1. Otherwise each element is just
                // touched.
                if (state != 1) {
                    while (i < len) {
                        ((k0.i_2) list.get(i)).getClass();
                        i = i + 1;
                    }
                } else {
                    while (i < len) {
                        ((k0.i_2) list.get(i)).a();
                        i = i + 1;
                    }
                }
                return;

            default:
                ((SystemForegroundService)target).g.cancel(this.arg);
        }
    }
}
