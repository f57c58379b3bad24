package ads.binder;

import android.os.IInterface;

// com.google.android.gms.ads.internal.offline.IOfflineUtils
public interface OfflineUtils extends IInterface {
}
