/*
 * Adapts one object to three roles, and target is cast to a different type in each. It is a
 * ProfileInstallReceiver for onResultReceived, a RewardItemProxy for getAmount, and one of three
 * failure proxies, picked by type, for notifyListener. Only notifyListener looks at type; the
 * no-argument constructor sets type 5 and leaves target null.
 */
package ads.binder;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.profileinstaller.ProfileInstallReceiver;

import callback.AdFailureListener;
import ads.ipc.ResponseInfoParcel;
import failure.AdFailure;
import logging.Logger;
import profile.ProfileResultListener;

/**
 * Depending on its type, reads the amount of a reward item, forwards ad failures to a
 * callback proxy or reports profile installer results to a receiver.
 */
public final class RewardAdapter implements AdFailureListener, ProfileResultListener {
    /**
     * In notifyListener, 0 selects FailureCallbackProxy, 1 selects ErrorCallbackProxy, and any
     * other value, 5 included, selects ErrorListenerProxy.
     */
    public final int type;
    public Object target;

    public RewardAdapter() {
        this.type = 5;
    }

    /**
     * Looks up a name for the result code, logs it, then passes the code on to the receiver. Codes
     * 6 to 8 are logged as errors with the throwable, which must then be a Throwable or null;
     * other codes are logged at debug level. A code with no name, such as 9, logs an empty
     * message. For example, 7 logs RESULT_IO_EXCEPTION through Log.e and then calls
     * setResultCode(7).
     */
    @Override
    public void onResultReceived(final int resultCode, final Object throwable) {
        final String resultMsg = switch (resultCode) {
            case 6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND";
            case 7 -> "RESULT_IO_EXCEPTION";
            case 8 -> "RESULT_PARSE_EXCEPTION";
            case 1 -> "RESULT_INSTALL_SUCCESS";
            case 2 -> "RESULT_ALREADY_INSTALLED";
            case 3 -> "RESULT_UNSUPPORTED_ART_VERSION";
            case 4 -> "RESULT_NOT_WRITABLE";
            case 5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            case 10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            case 11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS";
            default -> "";
        };
        switch (resultCode) {
            case 6,
                 7,
                 8 ->
                Log.e("ProfileInstaller", resultMsg, (Throwable) throwable);
            default -> Log.d("ProfileInstaller", resultMsg);
        }
        ((ProfileInstallReceiver) target).setResultCode(resultCode);
    }

    @Override
    public void logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Sends x() through X with code 2 and reads the amount as an int from the reply. A null target
     * and a RemoteException both give 0, so a result of 0 may also mean no item or a failed call.
     */
    public int getAmount() {
        RewardItemProxy item = (RewardItemProxy) target;
        if (item != null) {
            try {
                Parcel parcel = item.X(item.x(), 2);
                int amount = parcel.readInt();
                parcel.recycle();
                return amount;
            } catch (RemoteException e) {
                Logger.warn("Could not forward getAmount to RewardItem", e);
                return 0;
            }
        }
        return 0;
    }

    public RewardAdapter(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Each branch converts the failure to a ResponseInfoParcel, writes it into the proxy's x()
     * parcel and sends it with Z under code 4. A RemoteException is logged and dropped, while a
     * target of the wrong type throws ClassCastException.
     */
    @Override
    public void notifyListener(final AdFailure listener) {
        switch (type) {
            case 0 -> {
                try {
                    FailureCallbackProxy proxy = (FailureCallbackProxy) target;
                    ResponseInfoParcel errorParcel = listener.toParcel();
                    Parcel parcel = proxy.x();
                    ParcelUtils.writeParcelable(parcel, errorParcel);
                    proxy.Z(parcel, 4);
                } catch (RemoteException remoteException) {
                    Logger.error("", remoteException);
                }
            }
            case 1 -> {
                try {
                    ErrorCallbackProxy proxy = (ErrorCallbackProxy) target;
                    ResponseInfoParcel errorParcel = listener.toParcel();
                    Parcel parcel = proxy.x();
                    ParcelUtils.writeParcelable(parcel, errorParcel);
                    proxy.Z(parcel, 4);
                } catch (RemoteException remoteException) {
                    Logger.error("", remoteException);
                }
            }
            default -> {
                try {
                    ErrorListenerProxy proxy = (ErrorListenerProxy) target;
                    ResponseInfoParcel errorParcel = listener.toParcel();
                    Parcel parcel = proxy.x();
                    ParcelUtils.writeParcelable(parcel, errorParcel);
                    proxy.Z(parcel, 4);
                } catch (RemoteException remoteException) {
                    Logger.error("", remoteException);
                }
            }
        }
    }
}
