/*
 * Serves MainActivity in two roles: it takes the billing client's connection callbacks and handles
 * the app list's pull-to-refresh. On a successful setup it asks the activity's BillingManager to
 * recheck purchases silently. Other response codes, a null billingHelper and a disconnect are only
 * logged. Refresh either reloads the app list or reruns the current search, depending on the
 * activity's searchPending flag.
 */
package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import billing.BillingManager;
import dev.soldavo.android.dnschanger.MainActivity;
import logging.ExceptionLogger;
import logging.Logger;

/**
 * Billing client callbacks: onBillingSetupFinished receives the setup result,
 * onBillingServiceDisconnected the service disconnect. Also the app list's pull to refresh.
 */
public final class BillingListener implements BillingClientStateListener, SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;

    public BillingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The log records whether billingHelper is null, together with the response code and debug
        // message, so a setup without a helper can be told apart from a failed one.
        Logger.info("MainActivity: " + BillingManager.logTag + "onBillingSetupFinished: "
                + (activity.billingHelper == null) + "," + billingResult
                .getResponseCode() + ", " + billingResult.getDebugMessage());
        // Only an OK response triggers the recheck. Any other code ends after the log line.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            try {
                BillingManager billingHelper = activity.billingHelper;
                // billingHelper is read into a local once, so the null check and the call use the
                // same reference.
                if (billingHelper != null) {
                    billingHelper.recheckPurchasesSilently();
                    return;
                }
            } catch (Exception e) {
                ExceptionLogger.logError(new StringBuilder("MainActivity: "), BillingManager.logTag, "onBillingSetupFinished: " +
                        "recheckPurchases: ", e);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.warn("MainActivity: " + BillingManager.logTag + "onBillingServiceDisconnected: " + (activity.billingHelper == null));
    }

    /** Pull to refresh: reloads the app list, or reruns the search while searching. */
    @Override
    public void onRefresh() {
        // searchPending picks the path: the current query text is searched again instead of the
        // full list being reloaded.
        if (activity.searchPending) {
            activity.searchAppList(activity.searchView.getQuery().toString(), false);
        } else {
            activity.updateAppList(false, false, true);
        }
    }
}
