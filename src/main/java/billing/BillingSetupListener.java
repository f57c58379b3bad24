/*
 * Receives billing client connection events and purchase callbacks for a PurchaseHandler and logs
 * each one with the handler's tag. A failed setup or a lost service connection asks the handler to
 * stop the job without a retry, while the product-detail and failure callbacks only log.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import logging.ExceptionLogger;
import logging.Logger;

import java.util.List;

public final class BillingSetupListener implements PurchaseCallback, BillingClientStateListener {

    public final PurchaseHandler handler;

    public BillingSetupListener(PurchaseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        // The logged boolean shows whether the handler has already dropped its BillingManager.
        Logger.debug(new StringBuilder()
                .append(handler.tag).append(BillingManager.logTag).append("onBillingSetupFinished: ")
                .append(handler.billingHelper == null).append(",")
                .append(billingResult.getResponseCode()).append(", ").append(billingResult.getDebugMessage())
                .toString());
        // Any response other than OK ends the job, and a successful setup triggers nothing here.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            handler.requestStop(false);
        }
    }

    @Override
    public void onProductDetailsLoaded(List list) {
        Logger.debug(handler.tag + "onProductsLoaded: list=" + list.size());
    }

    @Override
    public void onFailure() {
        ExceptionLogger.logDebug(new StringBuilder(), handler.tag, "onFinishActivityNeeded");
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.warn(handler.tag + BillingManager.logTag + "onBillingServiceDisconnected: " + (handler.billingHelper == null));
        // A disconnect is not retried: requestStop(false) ends the connection and finishes the job
        // without rescheduling.
        handler.requestStop(false);
    }
}
