/*
 * Client-side proxy that addresses a remote binder under the IAdOverlay descriptor, passing 1 as
 * the base class's third argument and adding no methods.
 */
package ads.binder;

import android.os.IBinder;
import com.google.android.gms.internal.play_billing.d_2;

public final class AdOverlayProxy extends d_2 implements AdOverlayBridge {
    public AdOverlayProxy(IBinder target) {
        super(target, "com.google.android.gms.ads.internal.overlay.client.IAdOverlay", 1);
    }
}
