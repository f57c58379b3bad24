/*
 * Asks a remote creator for an OutOfContextTester. createTester writes the wrapper, the info
 * parcel and a fixed int into the parcel from x(), passes it to X with code 1, and turns the
 * binder read from the reply into a tester.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import ads.binder.InfoParcel;
import ads.binder.ParcelHelper;

public final class OutOfContextTesterProxy extends com.google.android.gms.internal.play_billing.d_2 {
    public final OutOfContextTester createTester(wrapper.ObjectWrapper objectWrapper, InfoParcel infoParcel) {
        OutOfContextTester tester;
        Parcel data = x();
        ParcelHelper.writeObject(data, objectWrapper);
        ParcelHelper.writeObject(data, infoParcel);
        data.writeInt(244410000);
        Parcel reply = X(data, 1);
        IBinder strongBinder = reply.readStrongBinder();
        // A null binder yields a null tester; a same-process object that is already an
        // OutOfContextTester is used directly, and any other binder is wrapped in a new one.
        if (strongBinder == null) {
            tester = null;
        } else {
            IInterface localInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOutOfContextTester");
            tester = localInterface instanceof OutOfContextTester ? (OutOfContextTester) localInterface : new OutOfContextTester(strongBinder);
        }
        // The reply is recycled only after its binder has been read and converted.
        reply.recycle();
        return tester;
    }

    public OutOfContextTesterProxy(IBinder iBinder, String descriptor, int transactionOffset) {
        super(iBinder, descriptor, transactionOffset);
    }
}
