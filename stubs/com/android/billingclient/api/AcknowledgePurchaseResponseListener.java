// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (not served by any
// registry here): receives the result of acknowledging a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
