/*
 * Answers mobile ads settings transactions with fixed default replies and keeps only the
 * initialization callback. dispatchTransaction handles each code from 1 to 18 by reading that
 * code's arguments in order, checking that no data is left, and writing a no-exception reply plus
 * any default value. Unknown codes return false. initialize logs an error and posts a
 * ResultRunnable built from 20 and this stub to the main handler. The initCallback field is shared
 * by setSettingsCallback and transaction 12.
 */
package ads.ipc;

import ads.binder.AdsListener;
import ads.binder.BinderStub;
import ads.binder.ListListener;
import ads.binder.ListSenderProxy;
import ads.binder.ParcelHelper;
import ads.dynamic.ObjectWrapper;
import ads.util.Logger;
import ads.util.MainHandler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import common.ResultRunnable;

import java.util.Collections;
import java.util.List;

public final class MobileAdsSettingsStub extends BinderStub
        implements IMobileAdsSettingsService {
    /**
     * Set by setSettingsCallback or by transaction 12; transaction 12 with a null binder resets it
     * to null.
     */
    public ListListener initCallback;

    @Override
    public final void setContext(ObjectWrapper context) {}
    @Override
    public final void setSettingsCallback(SettingsCallback settingsCallback) {
        initCallback = settingsCallback;
    }
    @Override
    public final void initialize() {
        // Initialization is not carried out here: the error is logged and a ResultRunnable built
        // from 20 and this stub is posted to the main handler, so its work runs later on that
        // handler's thread rather than inside this call.
        Logger.error("The initialization is not processed because" +
                " MobileAdsSettingsManager is not created successfully.");
        MainHandler.handler.post(new ResultRunnable(20, this));
    }
    @Override
    public final List getAdapters() {
        // Always reports no adapters, the same empty list that transaction 13 writes.
        return Collections.EMPTY_LIST;
    }
    @Override
    public final void setAppId(String appId) {}
    @Override
    public final void setAdsListener(AdsListener listener) {}
    
    public MobileAdsSettingsStub(String descriptor) {
        super(descriptor);
    }

    // Most calls only consume their arguments and reply with default values.
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply) {
        switch (code) {
            case 1: {
                initialize();
                reply.writeNoException();
            } break;
            case 2: {
                // Unused arguments are still read so that enforceNoDataAvail finds the parcel
                // fully consumed.
                data.readFloat();
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 3: {
                data.readString();
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 4: {
                ParcelHelper.readBoolean(data);
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 5: {
                // Reads a binder and then a string, while case 6 reads the same two kinds of value
                // in the opposite order; each must match its sender's parcel layout.
                ObjectWrapper.asInterface(data.readStrongBinder());
                data.readString();
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 6: {
                data.readString();
                ObjectWrapper.asInterface(data.readStrongBinder());
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 7: {
                // Codes 7 to 9 write the no-exception marker before their value, so a caller reads
                // them in that order: 7 yields 1.0, 8 yields 0, and 9 yields an empty string.
                reply.writeNoException();
                reply.writeFloat(1f);
            } break;
            case 8: {
                reply.writeNoException();
                reply.writeInt(0);
            } break;
            case 9: {
                reply.writeNoException();
                reply.writeString("");
            } break;
            case 10: {
                data.readString();
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 11: {
                // The interface lookup result is discarded; the binder is read only so that the
                // parcel is consumed.
                IBinder creator = data.readStrongBinder();
                if (creator != null) {
                    creator.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IAdapterCreator");
                }
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 12: {
                IBinder binder = data.readStrongBinder();
                ListListener callback;
                if (binder == null)
                    callback = null;
                else {
                    // A local ListListener is used directly, and a remote binder is wrapped in a
                    // ListSenderProxy with the same descriptor and the value 1.
                    IInterface iface =
                            binder.queryLocalInterface("com.google.android.gms.ads.internal.initialization.IInitializationCallback");
                    if (iface instanceof ListListener)
                        callback = (ListListener) iface;
                    else callback =
                            new ListSenderProxy(binder,
                                    "com.google.android.gms.ads.internal.initialization.IInitializationCallback", 1);
                }
                ParcelHelper.enforceNoDataAvail(data);
                // Replaces any callback stored earlier, including one set through
                // setSettingsCallback.
                initCallback = callback;
                reply.writeNoException();
            } break;
            case 13: {
                List adapters = Collections.EMPTY_LIST;
                reply.writeNoException();
                // Writes an empty typed list, which a reader gets back with zero elements.
                reply.writeTypedList(adapters);
            } break;
            case 14: {
                // The settings parcel is read and then dropped.
                AdSettingsParcel settings =
                        (AdSettingsParcel) ParcelHelper.readParcelable(data,
                                AdSettingsParcel.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 15: {
                reply.writeNoException();
            } break;
            case 16: {
                IBinder listener = data.readStrongBinder();
                if (listener != null) {
                    listener.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
                }
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 17: {
                ParcelHelper.readBoolean(data);
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            case 18: {
                data.readString();
                ParcelHelper.enforceNoDataAvail(data);
                reply.writeNoException();
            } break;
            // Codes outside 1 to 18 return false without writing to reply, while every handled
            // code returns true.
            default: {
                return false;
            }
        }
        return true;
    }
}
