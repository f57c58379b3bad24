/*
 * Receives binder transactions for ad loading and routes each transaction code to a listener held
 * in an untyped field, with the meaning of each code chosen by kind. The descriptor-only
 * constructor gives kind 0, where codes 1, 2 and 5 reach a mediation listener and codes 3 and 4
 * only consume their payload. The two-argument constructor gives kind 1, where code 1 reports the
 * stored loaded ad and code 2 reports a load failure. A handled code writes a no-exception reply
 * and returns true, while an unknown code returns false with no reply written.
 */
package ads.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import adload.AdLoadListener;
import ads.ipc.ResponseInfoParcel;

public final class AdLoadCallbackStub extends BinderStub {
    /**
     * Fixed at construction: 0 from the descriptor constructor and 1 from the listener
     * constructor. Since only 0 has its own case, kind 1 runs the default branch of the dispatch
     * switch.
     */
    public final int kind;
    /**
     * Cast to AdLoadListener under kind 1 and to the mediation d_2 type under kind 0; while it is
     * null, events are consumed but not delivered.
     */
    public Object listener;
    /**
     * Read only by kind 1 on code 1; a null value suppresses onAdLoaded even when a listener is
     * present.
     */
    public Object loadedAd;

    /**
     * Leaves listener and loadedAd null, so a kind 0 stub delivers nothing until listener is
     * assigned.
     */
    public AdLoadCallbackStub(String descriptor) {
        super(descriptor);
        this.kind = 0;
    }

    @Override
    public final boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply) {
        switch (kind) {
            default -> {
                AdLoadListener listener = (AdLoadListener) this.listener;
                switch (code) {
                    case 1 -> {
                        if (listener != null) {
                            LoadedAdProxy loadedAd = (LoadedAdProxy) this.loadedAd;
                            if (loadedAd != null) {
                                listener.onAdLoaded(loadedAd);
                            }
                        }
                    }
                    case 2 -> {
                        // The error parcel is read and the read finished before the null check, so
                        // the payload is consumed whether or not a listener exists.
                        ResponseInfoParcel responseInfoParcel = (ResponseInfoParcel) ParcelUtils.readParcelable(data, ResponseInfoParcel.CREATOR);
                        ParcelUtils.finishRead(data);
                        if (listener != null) {
                            listener.onAdFailedToLoad(responseInfoParcel.toResponseInfo());
                        }
                    }
                    default -> {
                        return false;
                    }
                }
                // Kind 1 returns from inside its branch, so the shared reply at the end of the
                // method is written only for kind 0.
                reply.writeNoException();
                return true;
            }
            case 0 -> {
                switch (code) {
                    case 1 -> {
                        com.google.ads.mediation.d_2 mediationListener = (com.google.ads.mediation.d_2) this.listener;
                        if (mediationListener != null) {
                            mediationListener.H();
                        }
                    }
                    case 2 -> {
                        com.google.ads.mediation.d_2 mediationListener = (com.google.ads.mediation.d_2) this.listener;
                        if (mediationListener != null) {
                            mediationListener.F();
                        }
                    }
                    case 3 -> {
                        // Code 3 means the user earned a reward. The reward item binder is read.
                        RewardItemProxy rewardItemProxy = null;
                        IBinder readStrongBinder = data.readStrongBinder();
                        if (readStrongBinder != null) {
                            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardItem");
                            // A same-process binder yields its local RewardItemProxy directly, any
                            // other binder is wrapped in a new proxy, and a null binder leaves the
                            // proxy null.
                            rewardItemProxy = queryLocalInterface instanceof RewardItemProxy ? (RewardItemProxy) queryLocalInterface : new RewardItemProxy(readStrongBinder);
                        }
                        ParcelUtils.finishRead(data);
                        // The app's reward handling that was inlined here is hideads.HideAdsReward (src/main/java).
                    }
                    case 4 -> {
                        data.readInt();
                        ParcelUtils.finishRead(data);
                    }
                    case 5 -> {
                        // Kind 0 turns the error into an AdError through getAdError, whereas kind
                        // 1 uses toResponseInfo.
                        final ResponseInfoParcel errorParcel = (ResponseInfoParcel) ParcelUtils.readParcelable(data, ResponseInfoParcel.CREATOR);
                        ParcelUtils.finishRead(data);
                        com.google.ads.mediation.d_2 mediationListener = (com.google.ads.mediation.d_2) this.listener;
                        if (mediationListener != null) {
                            mediationListener.G(errorParcel.getAdError());
                        }
                    }
                    case 6, 7 -> {
                        // Nothing to handle for these transactions.
                    }
                    default -> {
                        return false;
                    }
                }
            }
        }

        reply.writeNoException();
        return true;
    }

    public AdLoadCallbackStub(AdLoadListener listener, LoadedAdProxy loadedAd) {
        super("com.google.android.gms.ads.internal.client.IAdLoadCallback");
        this.kind = 1;
        this.listener = listener;
        this.loadedAd = loadedAd;
    }

}
