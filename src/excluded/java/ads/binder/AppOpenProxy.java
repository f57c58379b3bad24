/*
 * Binder proxy that passes its target, descriptor and transport value straight to the shared base
 * class and adds no methods.
 */
package ads.binder;

import android.os.IBinder;
import com.google.android.gms.internal.play_billing.d_2;

public final class AppOpenProxy extends d_2 {
    public AppOpenProxy(IBinder target, String descriptor, int maxTransport) {
        super(target, descriptor, maxTransport);
    }
}
