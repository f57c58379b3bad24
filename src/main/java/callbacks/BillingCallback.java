/*
 * Billing state listener for CustomDnsActivity: after a successful setup it asks the screen's
 * BillingManager, read from activity.billingHelper at that moment, to recheck purchases silently.
 * Any other setup result and a lost connection are only logged.
 */
package callbacks;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import billing.BillingManager;

import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;

import logging.Logger;

/**
 * The custom DNS screen's billing state listener (kind 12): once setup succeeds, the screen's
 * purchases are rechecked, so a refund seen by the store clears the matching flag.
 */
public final class BillingCallback implements BillingClientStateListener {
    public final int kind;
    public final CustomDnsActivity activity;

    public BillingCallback(int kind, CustomDnsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The log shows whether billingHelper is still null when setup answers.
        Logger.info("CustomDnsActivity:onBillingSetupFinished: " + (activity.billingHelper == null) + ","
                + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            try {
                // The field is read when the answer arrives rather than held here, so a manager
                // assigned after this listener was made is used, and a null one skips the recheck.
                BillingManager billingHelper = activity.billingHelper;
                if (billingHelper != null) {
                    billingHelper.recheckPurchasesSilently();
                }
            } catch (Exception e) {
                Logger.error("CustomDnsActivity:onBillingSetupFinished: recheckPurchases: " + e);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.warn("CustomDnsActivity:onBillingServiceDisconnected: " + (activity.billingHelper == null));
    }
}
