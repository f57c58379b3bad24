/*
 * Passes the IBinder, the IOfflineUtils descriptor and 1 to the d_2 base constructor, declaring no
 * methods of its own.
 */
package ads.binder;

import android.os.IBinder;

import com.google.android.gms.internal.play_billing.d_2;

/**
 * Proxy for the IOfflineUtils binder interface.
 */
public final class OfflineUtilsProxy extends d_2 implements OfflineUtils {
  public OfflineUtilsProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.ads.internal.offline.IOfflineUtils", 1);
  }
}
