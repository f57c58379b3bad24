/*
 * Declares a binder interface that accepts one AdRequestParcel through sendRequest.
 */
package ads.ipc;

import android.os.IInterface;

public interface IRequestCallback extends IInterface {
    void sendRequest(AdRequestParcel adRequestParcel);
}
