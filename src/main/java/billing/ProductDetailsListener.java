/*
 * Collects the products of one details query into the manager's productDetailsList, which
 * DefaultSetupListener creates before it queries; only the listener made with all true hands that
 * list to the manager's callback, as it stands when that query answers.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

import logging.Logger;

/** Adds the answered products to the manager's list; the last query hands the list on. */
public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final BillingManager manager;
    public final boolean all;

    public ProductDetailsListener(BillingManager manager, boolean all) {
        this.manager = manager;
        this.all = all;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Logger.info(manager.tag + "onProductDetailsResponse: " + billingResult.getResponseCode() + ", "
                + billingResult.getDebugMessage() + ", list=" + productDetailsList.size());
        manager.productDetailsList.addAll(productDetailsList);
        // The response code is not checked, so a failed query still adds its list and, with all
        // set, still reaches the callback.
        if (all) {
            manager.callback.onProductDetailsLoaded(manager.productDetailsList);
        }
    }
}
