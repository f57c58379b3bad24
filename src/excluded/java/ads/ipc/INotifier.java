/*
 * Declares a binder interface with a single call, notifyReady, taking no arguments.
 */
package ads.ipc;

import android.os.IInterface;

public interface INotifier extends IInterface {
    void notifyReady();
}
