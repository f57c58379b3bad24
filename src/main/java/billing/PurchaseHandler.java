/*
 * Runs one billing job on a dedicated Looper. The constructor connects a BillingManager,
 * startPurchaseHandling schedules a delayed purchase check, and handleMessage either counts
 * pending consumable purchases or reports the job finished to BillingJobService. requestStop tears
 * down the connection and posts a stop message ahead of queued work, and cancelRequested ensures
 * that message is posted at most once.
 */
package billing;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dev.soldavo.android.dnschanger.billing.BillingJobService;

import logging.ExceptionLogger;
import logging.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class PurchaseHandler extends Handler {

    /**
     * Delay before a scheduled purchase check runs: 30 s, or 30000 ms.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);

    public static final int MSG_HANDLE_PURCHASE = 1;
    public static final int MSG_STOP_JOB = 2;

    public final BillingJobService service;

    /**
     * Not final, because stopBillingHelper sets it to null, and handleMessage checks for that
     * before use.
     */
    public BillingManager billingHelper;
    public final String tag;

    public final AtomicInteger remainingPurchases = new AtomicInteger(0);
    public final AtomicInteger initialPurchases = new AtomicInteger(0);
    public final AtomicInteger pendingConsumes = new AtomicInteger(0);

    public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);

    public PurchaseHandler(BillingJobService context, BillingJobService service, final Looper purchaseLooper) {
        super(purchaseLooper);
        tag = "BillingJobService: " + PurchaseHandler.class.getSimpleName() + ": ";
        this.service = service;
        // billingHelper is still null at this point, so this call does nothing during
        // construction.
        stopBillingHelper();
        try {
            this.billingHelper = new BillingManager(context, tag, new BillingSetupListener(this));
            // Each RecheckCallback gets a different integer (0, 1 or 2) depending on where it is
            // registered.
            this.billingHelper.consumeListener = new RecheckCallback(this, 0);
            this.billingHelper.startConnection(null, null, new BillingSetupListener(this),
                    new RecheckCallback(this, 1));
        } catch (Exception e) {
            Logger.warn(tag + "initBillingHelper: " + e);
            // A setup failure finishes the job without a retry, provided the looper thread is
            // alive.
            requestStop(false);
        }
    }

    public final synchronized void requestStop(boolean requestRetry) {
        // This runs before the duplicate check, so every call ends any current BillingManager,
        // even after a stop was already requested.
        stopBillingHelper();
        if (cancelRequested.getAndSet(true)) {
            return;
        }
        // thread không còn tồn tại, không thể thực hiện `service.jobFinished(jobParams, requestRetry);`
        if (!getLooper().getThread().isAlive()) {
            return;
        }
        // Drops any scheduled purchase check, and posting at the front makes the stop run before
        // other pending messages.
        removeMessages(MSG_HANDLE_PURCHASE);
        Message msg = obtainMessage();
        msg.what = MSG_STOP_JOB;
        // arg1 carries the retry flag: 1 to reschedule, 0 not to.
        msg.arg1 = requestRetry ? 1 : 0;
        sendMessageAtFrontOfQueue(msg);
    }

    public final synchronized void startPurchaseHandling(int purchases) {
        if (!getLooper().getThread().isAlive()) {
            Logger.debug(tag + "startHandlePurchases: thread not alive");
            return;
        }
        if (cancelRequested.get()) {
            Logger.debug(tag + "startHandlePurchases: requested cancel");
            return;
        }
        // Both counters are reset to the given count on every call, including retries.
        initialPurchases.set(purchases);
        remainingPurchases.set(purchases);
        Message msg = Message.obtain();
        msg.what = MSG_HANDLE_PURCHASE;
        msg.arg1 = purchases;
        // Earlier scheduled checks are not removed, so repeated calls can queue several checks.
        sendMessageDelayed(msg, TIMEOUT_MILLIS);
    }

    /**
     * Queues the purchase check again for the purchases not consumed yet.
     */
    public final void retryConsume(int purchases) {
        startPurchaseHandling(purchases);
    }

    public final void stopBillingHelper() {
        try {
            if (this.billingHelper != null) {
                this.billingHelper.endConnection();
                // The field is cleared only after endConnection returns, so if it throws, the old
                // manager stays referenced.
                this.billingHelper = null;
            }
        } catch (Exception e) {
            ExceptionLogger.logError(new StringBuilder(), tag, "stopBillingHelper: ", e);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.debug(tag + "handleMessage: msg=" + msg.what);
        switch (msg.what) {
            case MSG_HANDLE_PURCHASE: {
                BillingManager helper = this.billingHelper;
                if (helper == null) {
                    Logger.warn(tag + "handleMessage: client null");
                    // Asks for a retry, but if a stop was already requested this only repeats the
                    // teardown.
                    requestStop(true);
                } else {
                    helper.countPendingConsumePurchases(new RecheckCallback(this, 2));
                }
                break;
            }
            case MSG_STOP_JOB: {
                boolean requestRetry = msg.arg1 == 1;
                Logger.debug("BillingJobService: jobFinishedInternal: reschedule=" + requestRetry
                        + ",param=" + (service.jobParams != null));
                // jobParams is read from the service when the stop runs, and jobFinished is
                // skipped while it is null.
                JobParameters jobParams = service.jobParams;
                if (jobParams != null) {
                    service.jobFinished(jobParams, requestRetry);
                }
                break;
            }
        }
    }
}
