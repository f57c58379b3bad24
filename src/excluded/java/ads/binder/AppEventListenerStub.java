/*
 * Receives app-event calls over binder and relays them to a callback reached through the wrapped
 * listener. BinderStub.onTransact checks the interface token and then hands each call to
 * dispatchTransaction. Only code 1 is handled: it reads a name and an info string, passes both to
 * the callback and writes a reply with no exception.
 */
package ads.binder;

import ads.ipc.AppEventListener;
import android.os.Parcel;
import android.os.RemoteException;
import androidx.lifecycle.q0_2;
import com.google.ads.mediation.b_2;
import common.ObjectsUtil;
import support.Logger;

public final class AppEventListenerStub extends BinderStub implements AppEventListener {
    public final static int TRANSACTION_BASE;

    public final b_2 listener;

    static {
        TRANSACTION_BASE = 0;
    }

    public AppEventListenerStub(b_2 listener) {
        super("com.google.android.gms.ads.internal.client.IAppEventListener");
        this.listener = listener;
    }

    @Override // ads.binder.BinderStub
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        boolean _result;
        switch (code) {
            case 1:
                String name = data.readString();
                String info = data.readString();
                // The check runs after both strings are read and before the callback is reached.
                ParcelUtils.checkFinished(data);
                q0_2 adapter = (q0_2) this.listener.a;
                ObjectsUtil.checkMainThread();
                Logger.debug("Adapter called onAppEvent.");
                try {
                    ((AppEventCallback) adapter.d).onAppEvent(name, info);
                } catch (RemoteException e) {
                    // A RemoteException from the callback is logged and not rethrown, so the
                    // caller still gets a normal reply.
                    Logger.error(e);
                }
                reply.writeNoException();
                _result = true;
                break;
            default:
                // Unknown codes return false, which reports the transaction to the binder layer as
                // not handled.
                _result = false;
                break;
        }

        return _result;
    }
}
