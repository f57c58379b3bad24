// Stand-in for Google Play Billing's Purchase (not served by any registry here): one owned
// product with its state and token. Only tests create purchases (see BillingClient's test hooks).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final String productType;
    private final int purchaseState;
    private final String purchaseToken;
    private volatile boolean acknowledged;

    /** Test constructor: productType is BillingClient.ProductType.INAPP or SUBS. */
    public Purchase(String productId, String productType, int purchaseState, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        // Here every purchased subscription renews; the real flag turns false once the user
        // cancels renewal.
        return BillingClient.ProductType.SUBS.equals(productType) && purchaseState == PurchaseState.PURCHASED;
    }

    String getProductType() {
        return productType;
    }

    void markAcknowledged() {
        acknowledged = true;
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
