package ads.binder;

import android.os.IBinder;
import android.os.Parcel;
import com.google.android.gms.internal.play_billing.d_2;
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
        // Transaction 1 is sent with whatever flags are given in the call below.
        Parcel p = this.x();
        p.writeTypedList(list);
        this.Z(p, 1);
    }
}
