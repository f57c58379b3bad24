// Stand-in for Google Play Billing's ProductDetailsResponseListener (not served by any registry
// here): receives the details of the products that were asked for.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
