/*
 * Holds a code, an attempt count, a detail string and an elapsed value, and writes them to a
 * Parcel under field ids 1 to 4.
 */
package ads.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.play_billing.w1_2;

import parcelable.AbstractParcelable;

public final class SignalParcel extends AbstractParcelable {
    public static final Parcelable.Creator<SignalParcel> CREATOR = new ParcelCreator(9);
    public final int attempts;
    public final int code;
    public final String detail;
    public final long elapsed;

    public SignalParcel(int code, int attempts, String detail, long elapsed) {
        this.code = code;
        this.attempts = attempts;
        this.detail = detail;
        this.elapsed = elapsed;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerPosition = w1_2.M(parcel, 20293);
        // The 4 and 8 passed before each number match the byte widths of the writeInt and
        // writeLong that follow; detail, id 3, is passed without a size.
        w1_2.T(parcel, 1, 4);
        parcel.writeInt(this.code);
        w1_2.T(parcel, 2, 4);
        parcel.writeInt(this.attempts);
        w1_2.I(parcel, 3, this.detail);
        w1_2.T(parcel, 4, 8);
        parcel.writeLong(this.elapsed);
        w1_2.S(parcel, headerPosition);
    }
}
