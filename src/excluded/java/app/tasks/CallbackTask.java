/*
 * Task with status code 2 that runs a MethodRequest against a validator's client and completes the
 * callback key with the outcome. A dead remote object propagates to the caller untouched. Other
 * remote errors become a Status delivered as a result, and runtime exceptions complete the key
 * directly. setResult records a flag under the key and queues a follow-up request on the key's
 * scheduler before flushing it.
 */
package app.tasks;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.util.ArrayDeque;
import java.util.Map;

public final class CallbackTask extends BaseTask {
    public final x3.Key callback;
    public final a.MethodRequest request;
    public final h3.BillingErrorHandler listenerHolder;

    public CallbackTask(
            a.MethodRequest request,
            x3.Key callback,
            h3.BillingErrorHandler listenerHolder) {
        super(2);
        this.callback = callback;
        this.request = request;
        this.listenerHolder = listenerHolder;
        // Requests flagged autoResolve are rejected here, and canRun returns that same flag.
        if (request.autoResolve) {
            throw new IllegalArgumentException(
                    "Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final boolean canRun(AddressValidator addressValidator) {
        return this.request.autoResolve;
    }

    @Override
    public final app.availability.FeatureInfo[] getRequiredFeatures(AddressValidator addressValidator) {
        // The request's data is cast to a feature array, so data of another type fails here with
        // ClassCastException.
        return (app.availability.FeatureInfo[]) this.request.data;
    }

    @Override
    public final void onFailure(Status status) {
        // getClass throws NullPointerException when listenerHolder is null, so the callback is not
        // completed in that case.
        this.listenerHolder.getClass();
        // A status whose e field is non-null is wrapped as a resolvable result; otherwise it
        // becomes a plain ApiResult.
        f3.ApiResult result = status.e != null ? new f3.ResolvableResult(status) : new f3.ApiResult(status);
        callback.complete(result);
    }

    @Override
    public final void onException(Exception e) {
        callback.complete(e);
    }

    @Override
    public final void execute(AddressValidator client) throws DeadObjectException {
        x3.Key key = this.callback;
        try {
            // Lets the compiler accept the RemoteException handlers below.
            if (false) {
                throw (DeadObjectException) null;
            }
            this.request.run(client.client, key);
        } catch (DeadObjectException e) {
            throw e;
        } catch (RemoteException e2) {
            // Other remote errors complete the callback through onFailure with a code-19 status.
            onFailure(BaseTask.statusFromRemoteException(e2));
        } catch (RuntimeException e3) {
            key.complete(e3);
        }
    }

    @Override
    public final void setResult(b1.KeyType keyType, boolean z) {
        x3.Key key = this.callback;
        ((Map) keyType.holder).put(key, z);
        x3.Scheduler scheduler = key.scheduler;
        // The queued entry links keyType and the key with kind 6 and becomes the payload of the
        // new request.
        b1.KeyType entry = new b1.KeyType(keyType, key, 6, false);
        scheduler.getClass();
        d2.Queue queue = x3.TaskQueues.DEFAULT;
        x3.Request request = new x3.Request(queue, entry);
        a.MethodRequest methodRequest = scheduler.requests;
        // The requests' data object is the lock for creating the deque lazily and adding to it, so
        // concurrent callers share one queue.
        synchronized (methodRequest.data) {
            if (methodRequest.queue == null) {
                methodRequest.queue = new ArrayDeque<>();
            }
            ((ArrayDeque) methodRequest.queue).add(request);
        }
        // Flushing happens after the lock is released so the scheduler can deliver the request
        // just queued.
        scheduler.flushListeners();
    }
}
