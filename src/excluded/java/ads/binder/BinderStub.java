package ads.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for every local binder stub: it registers itself under the descriptor and hands
 * incoming calls to dispatchTransaction.
 */
public abstract class BinderStub extends Binder implements IInterface {
    public BinderStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    public abstract boolean dispatchTransaction(int pos, Parcel in, Parcel out) throws RemoteException;

    @Override // android.os.Binder
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Codes above 0xFFFFFF are the platform's own system transactions, which go to Binder
        // first; the user codes at or below it must carry a matching interface token.
        if (i > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(i, parcel, parcel2, flags)) {
                return true;
            }
        } else {
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        // A system code that Binder did not handle still ends up in dispatchTransaction.
        return this.dispatchTransaction(i, parcel, parcel2);
    }
}
