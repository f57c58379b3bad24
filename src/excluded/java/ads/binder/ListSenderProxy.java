package ads.binder;

import android.os.IBinder;
import android.os.Parcel;
import com.google.android.gms.internal.play_billing.d_2;
import java.util.Collections;
import java.util.List;

/**
 * Proxy for ListListener that writes one typed list for each call.
 */
public final class ListSenderProxy extends d_2 implements ListListener {
    public ListSenderProxy(IBinder target, String descriptor, int maxTransport) {
        super(target, descriptor, maxTransport);
    }

    @Override
    public final void sendList(List list) {
        // Always sends an empty list, whatever is passed in.
        List empty = Collections.EMPTY_LIST;
        // Transaction 1 is sent with whatever flags are given in the call below; the argument
        // passed to sendList is ignored.
        Parcel p = this.x();
        p.writeTypedList(empty);
        this.Z(p, 1);
    }
}
