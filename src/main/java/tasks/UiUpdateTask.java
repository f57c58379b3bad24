/*
 * Fills in the donate screen after its products load. On the main thread it matches each loaded
 * product id against the one-time and then the monthly donation id lists, and writes the formatted
 * price on the matching button. It then swaps the progress bar for the product view.
 */
package tasks;

import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.ProductDetails;

import billing.BillingManager;
import dev.soldavo.android.dnschanger.billing.BillingActivity;

/**
 * UI work posted to the main thread, picked by kind: 4 (BillingActivity) puts each loaded
 * donation product's price on its button, hides the progress bar and shows the products.
 */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object owner;

    public UiUpdateTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Only kind 4 has work; any other kind does nothing.
        switch (kind) {
            case 4: {
                BillingActivity activity = (BillingActivity) owner;
                for (Object item : activity.products) {
                    ProductDetails product = (ProductDetails) item;
                    // A product found among the one-time ids is priced from its one-time offer and
                    // skips the monthly lookup.
                    int index = BillingManager.DONATE_IDS.indexOf(product.getProductId());
                    if (index >= 0) {
                        // The 100 USD button is the fourth one-time product.
                        Button button = index < activity.donateButtons.length
                                ? activity.donateButtons[index] : activity.donate100Button;
                        button.setText(product.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        continue;
                    }
                    index = BillingManager.DONATE_MONTHLY_IDS.indexOf(product.getProductId());
                    // Monthly prices come from the first offer's first pricing phase; an id past
                    // the end of monthlyButtons is left unpriced.
                    if (index >= 0 && index < activity.monthlyButtons.length) {
                        activity.monthlyButtons[index].setText(product.getSubscriptionOfferDetails().get(0)
                                .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    }
                }
                // These run after the loop even when products is empty, so the view is shown with
                // whatever texts its buttons already hold.
                activity.progressBar.setVisibility(View.GONE);
                activity.donateProductView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
