/*
 * Carries an error's code, message and domain through a Parcel, along with an optional nested
 * cause and an optional response-info binder, and converts them into API objects. toAdError and
 * toResponseInfo both keep the cause one level deep: its code, message and domain are copied and
 * its own cause is dropped. toResponseInfo also turns the binder into a ResponseInfoAdapter when
 * one is present.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.play_billing.w1_2;

import api.AdValueCallback;
import api.ResponseInfo;
import api.ResponseInfoAdapter;
import parcelable.AbstractParcelable;

public final class ResponseInfoParcel extends AbstractParcelable {
    public static final Parcelable.Creator<ResponseInfoParcel> CREATOR = new ParcelCreator(2);
    public final ResponseInfoParcel cause;
    public final int errorCode;
    public final String domain;
    public final String message;
    /**
     * May be null; toResponseInfo then returns a ResponseInfo with no adapter.
     */
    public final IBinder responseInfoBinder;

    public ResponseInfoParcel(int errorCode, String message, String domain, ResponseInfoParcel cause, IBinder responseInfoBinder) {
        this.errorCode = errorCode;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
        this.responseInfoBinder = responseInfoBinder;
    }

    public final AdValueCallback toAdError() {
        AdValueCallback adValueCallback = null;
        ResponseInfoParcel responseInfoParcel = this.cause;
        if (responseInfoParcel != null) {
            adValueCallback = new AdValueCallback(responseInfoParcel.errorCode, responseInfoParcel.message, responseInfoParcel.domain, null);
        }
        return new AdValueCallback(this.errorCode, this.message, this.domain, adValueCallback);
    }

    public final ResponseInfo toResponseInfo() {
        ResponseInfoAdapter responseInfoAdapter;
        ResponseInfoProxy responseInfoProxy;
        ResponseInfoParcel responseInfoParcel = this.cause;
        AdValueCallback adValueCallback = null;
        if (responseInfoParcel != null) {
            adValueCallback = new AdValueCallback(responseInfoParcel.errorCode, responseInfoParcel.message, responseInfoParcel.domain, null);
        }
        IBinder iBinder = this.responseInfoBinder;
        // A same-process binder whose local interface is already a ResponseInfoProxy is reused;
        // any other non-null binder is wrapped in a new proxy.
        if (iBinder == null) {
            responseInfoProxy = null;
        } else {
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IResponseInfo");
            responseInfoProxy = localInterface instanceof ResponseInfoProxy ? (ResponseInfoProxy) localInterface : new ResponseInfoProxy(iBinder);
        }
        if (responseInfoProxy != null) {
            responseInfoAdapter = new ResponseInfoAdapter(responseInfoProxy);
        } else {
            responseInfoAdapter = null;
        }
        return new ResponseInfo(this.errorCode, this.message, this.domain, adValueCallback, responseInfoAdapter);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerPosition = w1_2.M(parcel, 20293);
        w1_2.T(parcel, 1, 4);
        // The 4 before errorCode matches the byte width of writeInt; the strings, the cause and
        // the binder are passed without a size.
        parcel.writeInt(this.errorCode);
        w1_2.I(parcel, 2, this.message);
        w1_2.I(parcel, 3, this.domain);
        // The nested cause is written with the flags this call received, so its own cause goes out
        // with it.
        w1_2.H(parcel, 4, this.cause, i);
        w1_2.G(parcel, 5, this.responseInfoBinder);
        w1_2.S(parcel, headerPosition);
    }
}
