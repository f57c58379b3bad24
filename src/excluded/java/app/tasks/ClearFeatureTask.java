/*
 * Task with status code 4 whose execution marks the callback key's scheduler done with a false
 * result and then flushes the scheduler's pending requests. It reports no required features and
 * never reports that it can run. A value stored under the null key in the client's listeners
 * raises ClassCastException instead. Failures complete the callback with a plain ApiResult, and a
 * dead-object failure is reported before it is rethrown.
 */
package app.tasks;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class ClearFeatureTask extends BaseTask {
    public final x3.Key callback;

    public ClearFeatureTask(x3.Key key) {
        super(4);
        this.callback = key;
    }

    @Override
    public final boolean canRun(AddressValidator client) {
        // A non-null value under the null key is treated as a type mismatch; otherwise the answer
        // is false.
        if (client.listeners.get(null) != null) {
            throw new ClassCastException();
        }
        return false;
    }

    @Override
    public final app.availability.FeatureInfo[] getRequiredFeatures(AddressValidator client) {
        if (client.listeners.get(null) != null) {
            throw new ClassCastException();
        }
        return null;
    }

    @Override
    public final void onFailure(Status status) {
        this.callback.complete(new f3.ApiResult(status));
    }

    @Override
    public final void onException(Exception exc) {
        this.callback.complete(exc);
    }

    @Override
    public final void execute(AddressValidator client) throws DeadObjectException {
        x3.Key key = this.callback;
        try {
            // Lets the compiler accept the RemoteException handlers below.
            if (false) {
                throw (DeadObjectException) null;
            }
            finishRequest(client);
        } catch (DeadObjectException e) {
            // Unlike CallbackTask, this task fails the callback before the dead-object exception
            // propagates.
            onFailure(BaseTask.statusFromRemoteException(e));
            throw e;
        } catch (RemoteException e2) {
            onFailure(BaseTask.statusFromRemoteException(e2));
        } catch (RuntimeException e3) {
            key.complete(e3);
        }
    }

    @Override
    public final void setResult(b1.KeyType keyType, boolean z) {
    }

    public final void finishRequest(AddressValidator client) {
        // The null-key entry is removed first, and a non-null removed value throws before the
        // scheduler is touched.
        if (client.listeners.remove(null) != null) {
            throw new ClassCastException();
        }
        x3.Key key = this.callback;
        x3.Scheduler scheduler = key.scheduler;
        synchronized (scheduler.lock) {
            // Only the first finish sets done and result; later calls return without flushing
            // again.
            if (scheduler.done) {
                return;
            }
            scheduler.done = true;
            scheduler.result = Boolean.FALSE;
        }
        // The flush runs outside the lock, so listeners run without holding it.
        scheduler.requests.flush(scheduler);
    }
}
