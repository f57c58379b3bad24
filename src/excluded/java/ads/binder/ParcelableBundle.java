/*
 * Parcelable that pairs a name with a Bundle and writes them in the safe-parcel layout. Field 1
 * holds the name and field 2 holds the bundle, between a header opened at the start of
 * writeToParcel and closed at its end.
 */
package ads.binder;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.internal.play_billing.w1_2;
import parcel.creators.TypedParcelCreator;
import safeparcel.AbstractSafeParcelable;

public final class ParcelableBundle extends AbstractSafeParcelable {
    /**
     * Reading from a parcel is left to a shared creator built with the key 25.
     */
    public static final Parcelable.Creator<ParcelableBundle> CREATOR = new TypedParcelCreator(25);
    public final Bundle extras;
    public final String name;

    public ParcelableBundle(String name, Bundle extras) {
        this.name = name;
        this.extras = extras;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int s = w1_2.M(out, 20293);
        w1_2.I(out, 1, this.name);
        w1_2.F(out, 2, this.extras);
        w1_2.S(out, s);
    }
}
