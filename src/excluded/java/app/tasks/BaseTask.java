/*
 * Abstract base for tasks run against an AddressValidator. Each subclass says whether it can run,
 * which features it needs, how it executes, and how it delivers failures, exceptions and results.
 * Its status code is fixed when it is constructed.
 */
package app.tasks;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class BaseTask
{
    /**
     * Set by the subclass constructor: CallbackTask passes 2 and ClearFeatureTask passes 4.
     */
    public final int statusCode;
    
    public BaseTask(final int statusCode) {
        this.statusCode = statusCode;
    }
    
    /**
     * Builds a Status with code 19 whose message is the exception's simple class name, a colon and
     * its localized message; a null message gives text such as "RemoteException: null".
     */
    public static Status statusFromRemoteException(final RemoteException ex) {
        final String s = ex.getClass().getSimpleName() + ": " + ex.getLocalizedMessage();
        return new Status(19, s, null, null);
    }
    
    public abstract boolean canRun(final AddressValidator validator);
    
    public abstract app.availability.FeatureInfo[] getRequiredFeatures(final AddressValidator validator);
    
    public abstract void onFailure(final Status status);
    
    public abstract void onException(final Exception exception);
    
    public abstract void execute(final AddressValidator validator) throws DeadObjectException;
    
    public abstract void setResult(final b1.KeyType results, final boolean flag);
}
