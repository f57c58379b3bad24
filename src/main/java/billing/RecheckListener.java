/*
 * Takes one purchase query's answer for a single product type: every returned purchase goes
 * through manager.handlePurchase with the silent flag, and those it answers true for are counted.
 * The count goes to finishCall whatever the response code. With check set, the set of PURCHASED
 * product ids is compared against the three paid features, and a feature flag that is stored true
 * but has no owned product is written false.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.HashSet;
import java.util.List;

import app.data.SettingsRepository;
import logging.Logger;

/**
 * Handles each owned purchase of one type silently and counts the consume requests. With check
 * (the in-app recheck) a paid feature that is no longer owned as purchased loses its flag.
 */
public final class RecheckListener implements PurchasesResponseListener {
    public final BillingManager manager;
    public final String type;
    public final boolean check;
    public final CountCallback finishCall;

    public RecheckListener(BillingManager manager, String type, boolean check, CountCallback finishCall) {
        this.manager = manager;
        this.type = type;
        this.check = check;
        this.finishCall = finishCall;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        Logger.info(manager.tag + "recheckPurchases: type=" + type + ", res=" + billingResult.getResponseCode()
                + ", " + billingResult.getDebugMessage() + ", list=" + purchases.size());
        // Starts at zero, so an empty or failed answer reports 0 to finishCall.
        int consumes = 0;
        HashSet<String> owned = new HashSet<>();
        for (Purchase purchase : purchases) {
            // Only PURCHASED purchases count as owned; a pending one still goes to handlePurchase
            // but cannot keep a feature flag.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.add(BillingManager.getProductId(purchase));
            }
            if (manager.handlePurchase(purchase, true)) {
                ++consumes;
            }
        }
        // Flags are cleared only on an OK answer (code 0), so an error never revokes a feature
        // here; each feature is checked on its own by its index in FEATURE_IDS: 0 auto apply to
        // new apps, 1 custom DNS, 2 hide ads.
        if (check && billingResult.getResponseCode() == 0) {
            SettingsRepository settings = manager.settings;
            if (!owned.contains(BillingManager.FEATURE_IDS.get(0)) && settings.isPurchasedAutoApplyToNewApps()) {
                Logger.warning(manager.tag + "recheckPurchases: AutoApplyToNewApps no longer owned");
                // Writing false keeps the row, unlike a null write, which deletes it; the getter
                // reads false either way, and the update notifies observers.
                settings.putValue("is_purchased_auto_apply_to_new_apps", Boolean.toString(false));
            }
            if (!owned.contains(BillingManager.FEATURE_IDS.get(1)) && settings.isPurchasedCustomDns()) {
                Logger.warning(manager.tag + "recheckPurchases: CustomDns no longer owned");
                settings.putValue("is_purchased_custom_dns", Boolean.toString(false));
            }
            if (!owned.contains(BillingManager.FEATURE_IDS.get(2)) && settings.isPurchasedHideAds()) {
                Logger.warning(manager.tag + "recheckPurchases: HideAds no longer owned");
                settings.putValue("is_purchased_hide_ads", Boolean.toString(false));
            }
        }
        // finishCall may be null when the caller wants no count.
        if (finishCall != null) {
            finishCall.onCompleted(consumes);
        }
    }
}
