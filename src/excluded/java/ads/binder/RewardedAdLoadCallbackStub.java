/*
 * Receives rewarded-ad load results over binder. Code 1 hands the stored rewarded ad to the
 * callback, code 2 reads and discards an int, and code 3 unparcels the error and reports a failed
 * load. Payloads are consumed even when the callback is null. Handled codes write a no-exception
 * reply and return true, while others return false.
 */
package ads.binder;

import android.os.Parcel;

import ads.RewardedShowCallback;
import ads.ipc.ResponseInfoParcel;

public final class RewardedAdLoadCallbackStub extends BinderStub implements ExceptionLogger {
    public final RewardedShowCallback callback;
    public final LoadedRewardedAd adLoader;

    public RewardedAdLoadCallbackStub(
            final RewardedShowCallback callback,
            final LoadedRewardedAd rewardedAd) {
        super("com.google.android.gms.ads.internal.rewarded.client.IRewardedAdLoadCallback");
        this.callback = callback;
        this.adLoader = rewardedAd;
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply) {
        switch (code) {
            case 1:
                // Unlike AdLoadCallbackStub, onAdLoaded is called even when the stored ad is null.
                if (callback != null) {
                    callback.onAdLoaded(adLoader);
                }
                break;
            case 2:
                data.readInt();
                ParcelUtils.finishRead(data);
                break;
            case 3: {
                ResponseInfoParcel errorParcel = (ResponseInfoParcel) ParcelUtils.readParcelable(data, ResponseInfoParcel.CREATOR);
                ParcelUtils.finishRead(data);
                if (callback != null) {
                    callback.onAdFailedToLoad(errorParcel.toResponseInfo());
                }
                break;
            }
            default:
                return false;
        }

        reply.writeNoException();
        return true;
    }

    @Override
    public final void onAdLeftApplication() {
        // This method is a no-op.
    }
}
