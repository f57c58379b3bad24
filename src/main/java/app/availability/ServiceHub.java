/*
 * A purchase callback whose only effect is a log line. The kind passed in picks the log prefix: 5
 * gets the main screen messages and any other value gets the custom DNS screen messages.
 */
package app.availability;

import java.util.List;

import billing.PurchaseCallback;

import logging.Logger;

public class ServiceHub implements PurchaseCallback {

    public final int kind;

    public ServiceHub(int kind) {
        this.kind = kind;
    }

    /**
     * Only logs the product count. Kind 5 logs as the main screen, every other kind as the custom
     * DNS screen.
     */
    @Override
    public void onProductDetailsLoaded(List list) {
        // For example, kind 5 with three products logs "MainActivity: onProductsLoaded:3"; a null
        // list would throw on size().
        switch (kind) {
            case 5:
                Logger.log("MainActivity: onProductsLoaded:" + list.size());
                return;
            default:
                Logger.log("CustomDnsActivity:onProductsLoaded: list=" + list.size());
                return;
        }
    }

    @Override
    public void onFailure() {
        // Only logs that the activity should finish and does not close any screen itself.
        switch (kind) {
            case 5:
                Logger.log("MainActivity: onFinishActivityNeeded");
                break;
            default:
                Logger.log("CustomDnsActivity:onFinishActivityNeeded");
                break;
        }
    }
}
