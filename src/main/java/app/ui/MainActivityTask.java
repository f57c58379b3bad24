/*
 * A Runnable for MainActivity with two modes. Mode 0 asks XVpnService to start the VPN; if the
 * request is not sent, it shows a failure toast, re-enables the list view and replaces the
 * notifications with the ongoing one. Any other mode only stops the swipe-refresh indicator.
 * Exceptions in the start path are logged as warnings and not rethrown.
 */
package app.ui;

import android.widget.Toast;

import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.vpn.XVpnService;
import logging.Logger;

public final class MainActivityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                try {
                    Logger.info("MainActivity: onActivityResult: sendStartVpn");
                    // The request passes true and the settings' isReloadAppList flag. Only the
                    // returned flag decides whether the fallback below runs.
                    boolean isSent = XVpnService.sendStartVpn(activity.activityContext, true,
                            activity.settings.isReloadAppList());
                    if (!isSent) {
                        Logger.info("MainActivity: onActivityResult: sendStartVpn failed");
                        PopupToast.ofText(Toast.LENGTH_SHORT, activity.activityContext,
                                activity.activityContext.getResources().getString(R.string.failed_to_establish_vpn)).show();
                        // On failure the list is re-enabled, and notifications are cancelled
                        // before the ongoing one is shown again.
                        activity.enableListView();
                        activity.notificationHelper.cancelNotifications();
                        // -1L is passed through unchanged to the notification's time.
                        activity.notificationHelper.showOngoingNotification(activity.getApplicationContext(), activity.recentAppsStore, activity.settings, -1L);
                    }

                } catch (Exception e) {
                    Logger.warn("MainActivity: onActivityResult: sendStartVpn: " + e);
                }
                break;
            }
            default: {
                // Any mode other than 0, for example 1, lands here and only clears the refreshing
                // indicator.
                activity.swipeRefreshLayout.setRefreshing(false);
                break;
            }
        }
    }
}
