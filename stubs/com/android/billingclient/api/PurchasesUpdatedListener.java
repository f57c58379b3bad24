// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served by any registry here):
// receives the outcome of a purchase flow; the list is null when nothing was bought.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
