package handlers;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import billing.BillingManager;
import logging.Logger;

/**
 * The purchases-updated listener of the screens whose billing connection only rechecks
 * purchases: kind 5 is the app list screen's, 8 the custom DNS screen's. They launch no purchase
 * of their own, so an update is only logged.
 */
public final class PurchasesUpdatedLogger implements PurchasesUpdatedListener {
    public final int kind;

    public PurchasesUpdatedLogger(int kind) {
        this.kind = kind;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Every kind other than 5 is labelled as the custom DNS screen, so a new kind needs its
        // own label here.
        String screen = kind == 5 ? "MainActivity: " : "CustomDnsActivity:";
        // The purchases list is not read, so nothing is acknowledged or granted here.
        Logger.info(screen + BillingManager.logTag + "onPurchasesUpdated: res="
                + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
    }
}
