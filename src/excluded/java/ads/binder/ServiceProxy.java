/*
 * Binder proxy typed as AdInterface that only forwards its constructor arguments to the base
 * class.
 */
package ads.binder;

import android.os.IBinder;
import com.google.android.gms.internal.play_billing.d_2;

public final class ServiceProxy extends d_2 implements AdInterface {
    public ServiceProxy(IBinder target, String descriptor, int maxTransport) {
        super(target, descriptor, maxTransport);
    }
}
