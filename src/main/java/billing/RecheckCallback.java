/*
 * Drives a consume pass for a PurchaseHandler through that handler's shared atomic counters
 * initialPurchases, remainingPurchases and pendingConsumes. As a consume listener it counts each
 * response, lowers remainingPurchases on success and asks the handler to stop or retry. As a
 * CountCallback its kind picks the step: kind 2 raises the expected total to a fresh pending count
 * and then starts countPendingPurchases with a kind 3 instance. Any other kind stops the handler
 * when the count is below one. Purchase updates are only logged.
 */
package billing;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import logging.Logger;

public final class RecheckCallback implements ConsumeResponseListener, PurchasesUpdatedListener, CountCallback {
    public final int kind;

    public final PurchaseHandler owner;

    public RecheckCallback(PurchaseHandler handler, int kind) {
        this.kind = kind;
        owner = handler;
    }

    @Override
    public void onConsumeResponse(BillingResult response, String purchaseToken) {
        PurchaseHandler handler = owner;
        AtomicInteger remaining = handler.remainingPurchases;
        AtomicInteger pending = handler.pendingConsumes;
        // Counts every response, successful or not, for the retry check at the end.
        pending.set(pending.get() + 1);

        String tag = handler.tag;
        String logPrefix = BillingManager.logTag;

        Logger.info(tag + logPrefix + "onConsumeResponse: responded="
                + pending.get() + "," + response.getResponseCode() + ", " + response.getDebugMessage());

        int code = response.getResponseCode();
        // ITEM_NOT_OWNED is counted as completed, the same as OK.
        if (code != BillingClient.BillingResponseCode.OK && code != BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            // Only these three codes stop the handler. Other errors are counted in pendingConsumes
            // but leave remainingPurchases unchanged.
            if (code == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                    || code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                    || code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                handler.requestStop(false);
            }
        } else {
            int state = remaining.get();
            state -= 1;

            Logger.info(tag + logPrefix + "onConsumeResponse: completed: remain=" + state);
            handler.finished.set(true);
            remaining.set(state);
            if (state <= 0) {
                Logger.info(tag + logPrefix + "onConsumeResponse: done");
                handler.requestStop(false);
            }
        }
        // Example with initialPurchases 3: OK, OK, then ERROR leaves remaining 1, and the third
        // response calls retryConsume(1). Three OKs bring remaining to 0, which calls requestStop,
        // and the same third response then calls retryConsume(0).
        if (pending.get() >= handler.initialPurchases.get()) {
            Logger.info(tag + logPrefix + "onConsumeResponse: retry");
            handler.retryConsume(remaining.get());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        String tag = BillingManager.logTag;
        Logger.info(owner.tag + tag + "onPurchasesUpdated: res=" + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
    }

    @Override
    public void onCompleted(int count) {
        switch (kind) {
            case 2:
                PurchaseHandler handler = owner;
                String tag = handler.tag;
                Logger.debug(tag + "handleMessage: QueryPurchasesAsyncListener onCompleted");
                // The response count starts again at zero for the next pass.
                handler.pendingConsumes.set(0);
                AtomicInteger initialPurchases = handler.initialPurchases;
                // Only raises the totals. Example: initial 2 and count 4 set both initial and
                // remaining to 4, while a count of 1 leaves them at 2.
                if (count > initialPurchases.get()) {
                    Logger.warning(tag + "handleMessage: consume=" + initialPurchases.get() + " >> " + count);
                    initialPurchases.set(count);
                    handler.remainingPurchases.set(count);
                }
                handler.billingHelper.countPendingPurchases(new RecheckCallback(handler, 3));
                break;
            default:
                handler = owner;
                // Covers kind 3 and every other kind except 2. A count of 0 means no consume was
                // requested, so the handler is stopped.
                if (count < 1) {
                    Logger.warning(handler.tag + "handleMessage: no request consume");
                    handler.requestStop(false);
                }
                break;
        }
    }
}
