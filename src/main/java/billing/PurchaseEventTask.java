/*
 * Counts one-time donations still in the pending state from an in-app purchase query and reports
 * that count to a RecheckCallback. BillingManager.countPendingConsumePurchases creates it with
 * itself as owner and the callback as data.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import com.android.billingclient.api.Purchase;

import logging.Logger;

import java.util.List;

public final class PurchaseEventTask implements PurchasesResponseListener
{
    public final int kind;
    public final Object owner;
    public final Object data;

    public PurchaseEventTask(Object owner, int kind, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // owner and data must be these types, or the casts throw ClassCastException.
        final BillingManager manager = (BillingManager) owner;
        final RecheckCallback callback = (RecheckCallback) data;
        int pending = 0;
        // Example: pid_donate_5_usd pending, pid_donate_10_usd purchased and pid_feature_01
        // pending give 1. Nulls and monthly IDs are skipped, and billingResult's code is not
        // consulted.
        for (Purchase purchase : purchases) {
            if (purchase == null) {
                continue;
            }
            String productId = BillingManager.getProductId(purchase);
            boolean isDonate = BillingManager.isDonate(productId);
            if (BillingManager.DONATE_MONTHLY_IDS.contains(productId)) {
                continue;
            }
            if (isDonate) {
                if (purchase.getPurchaseState() == 2) {
                    ++pending;
                }
            }
        }
        Logger.info(manager.tag + "countPendingConsumePurchases: " + pending);
        callback.onCompleted(pending);
    }
}
