/*
 * Handler bound to an explicitly given looper, with constructor variants that accept a callback or
 * an int.
 */
package ads.binder;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    public LooperHandler(Looper looper, int value) {
        super(looper);
        Looper.getMainLooper();
    }
}
