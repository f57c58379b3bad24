/*
 * Runs a scheduled job that hands purchase handling to a PurchaseHandler working on its own
 * background HandlerThread. onCreate starts that thread and handler, and onStartJob passes in the
 * attempt count from the job extras. onStopJob reads the handler's finished flag under the
 * handler's lock and asks for the job to be rescheduled only when the work is unfinished.
 * onDestroy removes queued handler messages and then ends the thread.
 */
package dev.soldavo.android.dnschanger.billing;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.HandlerThread;

import billing.PurchaseHandler;

import logging.Logger;

public class BillingJobService extends JobService {
    public static final int DEFAULT_FLAG = 0;
    public PurchaseHandler taskHandler;
    public HandlerThread handlerThread;
    /**
     * Stored for the handler, which is given this service in onCreate.
     */
    public JobParameters jobParams;

    public BillingJobService() {
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        Logger.debug("BillingJobService: onCreate");

        handlerThread = new HandlerThread("BillingJobService_TaskHandlerThread");
        handlerThread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        taskHandler = new PurchaseHandler(this, this, handlerThread.getLooper());
    }

    @Override
    public final void onDestroy() {
        Logger.debug("BillingJobService: onDestroy");

        // Pending purchase and stop messages are dropped under the handler lock before the thread quits, so
        // no queued work runs after destroy.
        synchronized (taskHandler) {
            taskHandler.removeMessages(PurchaseHandler.MSG_HANDLE_PURCHASE);
            taskHandler.removeMessages(PurchaseHandler.MSG_STOP_JOB);
        }

        handlerThread.quitSafely();

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("BillingJobService: onStartCommand");
        if (intent != null && intent.getAction() != null) {
            Logger.debug("BillingJobService: onStartCommand: action=" + intent.getAction());
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        Logger.debug("BillingJobService: onStartJob: " + (jobParameters != null));
        jobParams = jobParameters;
        // Stays 0 when no parameters arrive; a missing "consume_total" extra also reads as 0.
        int numOfAttempt = 0;
        if (jobParameters != null) {
            numOfAttempt = jobParameters.getExtras().getInt("consume_total");
        }
        taskHandler.startPurchaseHandling(numOfAttempt);
        // Returning true tells the job scheduler that the work goes on asynchronously on the
        // handler thread, so the job stays active after this method returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        boolean taskFinished;
        synchronized (taskHandler) {
            taskFinished = taskHandler.finished.get();
        }

        Logger.debug("BillingJobService: onStopJob: handled=" + taskFinished);
        // Asks the handler to stop, passing true only while its work is unfinished.
        taskHandler.requestStop(!taskFinished);
        // True asks the system to reschedule, so an unfinished job is retried and a finished one
        // is not.
        return !taskFinished;
    }
}
