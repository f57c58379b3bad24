/*
 * Declares a binder interface with no methods beyond those of IInterface.
 */
package ads.ipc;

import android.os.IInterface;

public interface ICallbackMarker extends IInterface {
}
