/*
 * Parcelable record of a name, an enabled flag, a count and a tag, written as numbered fields 1 to
 * 4 between an opening and a closing header call.
 */
package ads.binder;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.internal.play_billing.w1_2;
import parcel.creators.TypedParcelCreator;
import safeparcel.AbstractSafeParcelable;

public final class ParcelableRecord extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableRecord> CREATOR = new TypedParcelCreator(24);
    public final boolean enabled;
    public final int count;
    public final String name;
    public final String tag;

    public ParcelableRecord(String name, boolean enabled, int count, String tag) {
        this.name = name;
        this.enabled = enabled;
        this.count = count;
        this.tag = tag;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int s = w1_2.M(out, 20293);
        w1_2.I(out, 1, this.name);
        w1_2.T(out, 2, 4);
        // The boolean is written as an int, 1 for true and 0 for false.
        out.writeInt(this.enabled ? 1 : 0);
        w1_2.T(out, 3, 4);
        out.writeInt(this.count);
        w1_2.I(out, 4, this.tag);
        w1_2.S(out, s);
    }
}
