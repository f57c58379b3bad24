// Stand-in for Google Play Billing's BillingClientStateListener (not served by any registry here):
// told when the client's setup finishes and when its service connection drops.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
