/*
 * Parcelable holding a label and three ints. The constructor's apiVersion is stored as code and
 * written last, under field number 1000. Width, label and height are written before it as fields 1
 * to 3.
 */
package ads.binder;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.internal.play_billing.w1_2;
import parcel.creators.TypedParcelCreator;
import safeparcel.AbstractSafeParcelable;

public final class ParcelableVersionInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableVersionInfo> CREATOR = new TypedParcelCreator(26);
    public final int code;
    public final int width;
    public final String label;
    public final int height;

    public ParcelableVersionInfo(int apiVersion, int width, String label, int height) {
        this.code = apiVersion;
        this.width = width;
        this.label = label;
        this.height = height;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int s = w1_2.M(out, 20293);
        w1_2.T(out, 1, 4);
        out.writeInt(this.width);
        w1_2.I(out, 2, this.label);
        w1_2.T(out, 3, 4);
        out.writeInt(this.height);
        w1_2.T(out, 1000, 4);
        out.writeInt(this.code);
        w1_2.S(out, s);
    }
}
