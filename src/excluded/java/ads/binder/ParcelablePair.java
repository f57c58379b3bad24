/*
 * Parcels a pair of strings, writing key as field 1 and value as field 2.
 */
package ads.binder;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableBase;
import parcel.creators.TypedParcelCreator;

public final class ParcelablePair extends ParcelableBase {
    public static final Parcelable.Creator<ParcelablePair> CREATOR = new TypedParcelCreator(28);

    public final String key;
    public final String value;

    public ParcelablePair(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The value returned by M is handed to S after both fields are written, so any new field
        // must be written between these two calls.
        int start = com.google.android.gms.internal.play_billing.w1_2.M(parcel, 20293);
        com.google.android.gms.internal.play_billing.w1_2.I(parcel, 1, this.key);
        com.google.android.gms.internal.play_billing.w1_2.I(parcel, 2, this.value);
        com.google.android.gms.internal.play_billing.w1_2.S(parcel, start);
    }
}
