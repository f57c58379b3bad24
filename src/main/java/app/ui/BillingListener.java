package app.ui;

import com.google.android.gms.internal.play_billing.v1_2;

import billing.BillingManager;
import dev.soldavo.android.dnschanger.MainActivity;
import h1.j_2;
import logging.Logger;
import z1.b_2;
import z1.e_2;

/**
 * Billing client callbacks: b receives the setup result, o the service disconnect.
 */
public final class BillingListener implements b_2, j_2 {
    public final MainActivity activity;

    public BillingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(e_2 billingResult) {
        Logger.info("MainActivity: " + BillingManager.logTag + "onBillingSetupFinished: "
                + (activity.billingHelper == null) + "," + billingResult
                .a + ", " + billingResult.c);
        // A response code of 0 means setup succeeded; only then are purchases rechecked. Other
        // codes are only logged.
        if (billingResult.a == 0) {
            try {
                BillingManager billingHelper = activity.billingHelper;
                if (billingHelper != null) {
                    billingHelper.recheckPurchasesSilently();
                    // Returns as soon as the recheck is issued; a null helper falls through with
                    // no action.
                    return;
                }
            } catch (Exception e) {
                v1_2.o(new StringBuilder("MainActivity: "), BillingManager.logTag, "onBillingSetupFinished: " +
                        "recheckPurchases: ", e);
            }
        }
    }

    @Override
    public void o() {
        Logger.warn("MainActivity: " + BillingManager.logTag + "onBillingServiceDisconnected: " + (activity.billingHelper == null));
    }
}
