/*
 * Runs a scheduled job that, after a 30-second delay on a background HandlerThread, counts pending
 * in-app purchases and has a BillingHelper recheck purchases, ending the job when nothing is left
 * to handle. onCreate builds the thread and a ConsumeHandler, whose constructor creates and
 * initializes the helper with listeners wrapping the handler. onStartJob stores the job parameters
 * and schedules the check; finishJob posts a finish message whose handling calls jobFinished with
 * those parameters. The atomic counters and flags are shared between the main thread, which starts
 * and stops jobs, and the handler thread.
 */
package dev.soldavo.android.dnschanger.common;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;

import b.a.a.a.c_2;

import dev.app.android.dnschanger.util.BillingHelper;
import dev.app.android.dnschanger.util.HandlerCallback;
import dev.app.android.dnschanger.util.HandlerConsumeListener;
import dev.app.android.dnschanger.util.HandlerListener;
import dev.app.android.dnschanger.util.HandlerSetupListener;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class XJobService extends JobService {

    public static final String LOG_PREFIX = XJobService.class.getSimpleName() + ":";

    /**
     * Runs ConsumeHandler's messages, and so the billing checks, off the main thread; quit in
     * onDestroy.
     */
    public HandlerThread handlerThread;
    public ConsumeHandler consumeHandler;

    /**
     * Kept from onStartJob because jobFinished, called later on the handler thread, needs it; null
     * until a job starts.
     */
    public JobParameters jobParams;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("appdev_dnschanger", LOG_PREFIX + "onCreate");
        this.handlerThread = new HandlerThread("XJobService_TaskHandlerThread");
        this.handlerThread.start();
        this.consumeHandler = new ConsumeHandler(this, this, this.handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        Log.d("appdev_dnschanger", LOG_PREFIX + "onDestroy");
        // Pending check and finish messages are dropped under the handler's lock, the same lock
        // scheduleConsume and finishJob hold, before the thread is quit; quitSafely still delivers
        // messages that are already due.
        synchronized (consumeHandler) {
            consumeHandler.removeMessages(MSG_ID_CHECK_ALL);
            consumeHandler.removeMessages(MSG_ID_JOB_FINISHED);
        }
        handlerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("appdev_dnschanger", LOG_PREFIX + "onStartCommand");
        if (intent != null && intent.getAction() != null) {
            Log.d("appdev_dnschanger", LOG_PREFIX + "onStartCommand: action=" + intent.getAction());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("appdev_dnschanger", LOG_PREFIX + "onStartJob: " + (params != null));
        this.jobParams = params;

        int totalConsume = 0;
        if (params != null) {
            PersistableBundle extra = params.getExtras();
            // getInt gives 0 when the extra is absent, so a missing count schedules a check with a
            // total of 0, just as a null params does.
            totalConsume = extra.getInt("consume_total");
        }

        // The check runs later on the handler thread, so true is returned and the job stays open
        // until jobFinishedInternal calls jobFinished.
        consumeHandler.scheduleConsume(totalConsume);
        /*
        false:full
        true:pending
         */
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        boolean handled;
        synchronized (consumeHandler) {
            // When handled is still false the job is finished asking for a reschedule and true is
            // returned, which also asks the system to reschedule; when it is true both say no.
            handled = consumeHandler.handled.get();
        }
        Log.d("appdev_dnschanger", LOG_PREFIX + "onStopJob:handled=" + handled);
        this.consumeHandler.finishJob(!handled);
        return !handled;
    }

    public static class ConsumeHandler extends Handler {

        /**
         * Delay between scheduleConsume and the first purchase check.
         */
        public static final long CONSUME_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

        public BillingHelper billingHelper;
        public Context context;
        public XJobService service;

        //remain consume request need to check
        public AtomicInteger pendingConsume = new AtomicInteger(0);

        //total consume request at the first time
        public AtomicInteger totalConsume = new AtomicInteger(0);

        //pending consume found for consume
        public AtomicInteger consumedCount = new AtomicInteger(0);

        //flag for handle finishJob()
        public AtomicBoolean jobFinishing = new AtomicBoolean(false);

        //flag for handle final result for each job's request consume (true, false).
        public AtomicBoolean handled = new AtomicBoolean(false);

        public String logTag;

        public ConsumeHandler(Context context, XJobService service, Looper looper) {
            super(looper);

            this.logTag = LOG_PREFIX + ConsumeHandler.class.getSimpleName() + ":";
            this.context = context;
            this.service = service;

            releaseBilling();
            // If creating or initializing the helper throws, finishJob(false) marks the handler as
            // finishing, so a later scheduleConsume returns without posting the check.
            try {
                this.billingHelper = new BillingHelper(this.context, logTag, new HandlerListener(this));
                this.billingHelper.callback = new HandlerCallback(this);
                this.billingHelper.init(null, null, new HandlerSetupListener(this), new HandlerConsumeListener(this));
            } catch (Exception e) {
                Log.e("appdev_dnschanger", logTag + "initBillingHelper: ", e);
                finishJob(false);
            }
        }

        public synchronized void scheduleConsume(int totalConsume) {
            // Nothing is scheduled once the thread has quit or finishJob has run; the counters
            // then keep their old values.
            if (!getLooper().getThread().isAlive()) {
                Log.d("appdev_dnschanger", logTag + "startHandlePurchases:thread not alive");
                return;
            }
            if (this.jobFinishing.get()) {
                Log.d("appdev_dnschanger", logTag + "startHandlePurchases:requested cancel");
                return;
            }

            this.totalConsume.set(totalConsume);
            this.pendingConsume.set(totalConsume);

            Message msg = Message.obtain();
            msg.what = MSG_ID_CHECK_ALL;
            msg.arg1 = totalConsume;
            // The check waits CONSUME_TIMEOUT_MS, 30 seconds, before handleMessage runs it.
            sendMessageDelayed(msg, CONSUME_TIMEOUT_MS);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("appdev_dnschanger", logTag + "handleMessage:msg=" + msg.what);
            switch (msg.what) {
                case MSG_ID_CHECK_ALL:
                    // billingHelper is null once releaseBilling has run; finishing with true asks
                    // the system to run the job again.
                    if (this.billingHelper == null) {
                        Log.d("appdev_dnschanger", logTag + "handleMessage:client null");
                        finishJob(true);
                        return;
                    }

                    consumedCount.set(0);

                    // count pending in-app purchases of known non-subscription products
                    BillingHelper helper = this.billingHelper;
                    c_2 client = helper.client;
                    int totalRequest = 0;
                    if (client == null) {
                        Log.e("appdev_dnschanger", helper.logPrefix + "countPendingConsumePurchases: client null");
                    } else {
                        Purchase.a_2 purchasesResult = client.c("inapp");
                        if (purchasesResult != null) {
                            List<Purchase> purchases = purchasesResult.a;
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    if (purchase != null) {
                                        boolean known = helper.isKnownSku(purchase.c());
                                        // Counted only when the product is known, is not one of
                                        // SUBS_SKUS, and purchase.a() equals 2.
                                        if (!BillingHelper.SUBS_SKUS.contains(purchase.c()) && known && purchase.a() == 2) {
                                            totalRequest++;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The stored totals only grow here: with consume_total 1 and three matching
                    // purchases, totalConsume and pendingConsume both become 3.
                    if (totalRequest > totalConsume.get()) {
                        Log.e("appdev_dnschanger", logTag + "handleMessage:consume=" + totalConsume.get() + " >> " + totalRequest);
                        totalConsume.set(totalRequest);
                        pendingConsume.set(totalRequest);
                    }

                    // totalRequest is reused for the recheck result; below 1 the job ends without
                    // rescheduling, otherwise it stays open for the listeners that wrap this
                    // handler.
                    totalRequest = billingHelper.recheckPurchases(true);

                    if (totalRequest < 1) {
                        Log.d("appdev_dnschanger", logTag + "handleMessage:no request consume");
                        finishJob(false);
                    }
                    break;
                case MSG_ID_JOB_FINISHED:
                    // arg1 carries the needMoreWork flag that finishJob encoded as 1 or 0.
                    boolean needMoreWork = msg.arg1 == 1;
                    this.service.jobFinishedInternal(needMoreWork);
                    break;
            }
        }

        public synchronized void finishJob(boolean needMoreWork) {
            // The helper is stopped on every call, before the guard, while getAndSet lets only the
            // first call post the finish message.
            releaseBilling();
            if (this.jobFinishing.getAndSet(true)) {
                return;
            }

            if (!getLooper().getThread().isAlive()) {
                return;
            }

            // Drops a check still waiting out its delay so it cannot run after the job is
            // finished.
            removeMessages(MSG_ID_CHECK_ALL);

            Message msg = obtainMessage();
            msg.what = MSG_ID_JOB_FINISHED;
            msg.arg1 = needMoreWork ? 1 : 0;
            // Placed at the front of the queue so the finish is handled before any other queued
            // message.
            sendMessageAtFrontOfQueue(msg);
        }

        public final void releaseBilling() {
            try {
                if (this.billingHelper != null) {
                    billingHelper.stop();
                    billingHelper = null;
                }
            } catch (Exception e) {
                Log.e("appdev_dnschanger", logTag + "stopBillingHelper: ", e);
            }
        }
    }

    /**
     * Message codes for ConsumeHandler: 1 runs the purchase check, 2 reports the job finished.
     */
    private static final int MSG_ID_CHECK_ALL = 1;
    private static final int MSG_ID_JOB_FINISHED = 2;

    private void jobFinishedInternal(boolean needMoreWork) {
        Log.d("appdev_dnschanger",
                LOG_PREFIX + "jobFinishedInternal: reschedule=" + needMoreWork
                        + ",param=" + (jobParams != null)
        );
        // jobParams is null when no job has started, and then nothing is reported to the system.
        if (jobParams != null) {
            this.jobFinished(jobParams, needMoreWork);
        }
    }
}
