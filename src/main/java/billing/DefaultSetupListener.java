package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * The setup listener a BillingManager uses when its caller gives none: once connected it queries
 * the two product lists (the second answer hands the whole list to the manager's callback); a
 * failed setup or a lost connection tells the callback to give up.
 */
public final class DefaultSetupListener implements BillingClientStateListener {
    public final BillingManager manager;
    public final List<QueryProductDetailsParams.Product> list1;
    public final List<QueryProductDetailsParams.Product> list2;

    public DefaultSetupListener(BillingManager manager, List list1, List list2) {
        this.manager = manager;
        this.list1 = list1;
        this.list2 = list2;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Logger.info(manager.tag + "onBillingSetupFinished: " + billingResult.getResponseCode() + ", "
                + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            manager.callback.onFailure();
            return;
        }
        // A fresh list before any query, so both answers append to it and products from an earlier
        // setup do not carry over.
        manager.productDetailsList = new ArrayList();
        if (list1 != null) {
            // When list2 is present, the answer for list1 only appends; the list2 query, passing
            // true, hands the list on.
            manager.queryProductDetails(list1, list2 == null);
        }
        if (list2 != null) {
            manager.queryProductDetails(list2, true);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.warn(manager.tag + "onBillingServiceDisconnected");
        // A lost connection is treated like a failed setup; no reconnect is tried here.
        manager.callback.onFailure();
    }
}
