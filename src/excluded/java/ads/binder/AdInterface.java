/*
 * Binder interface that adds no methods beyond those of IInterface.
 */
package ads.binder;

import android.os.IInterface;

public interface AdInterface extends IInterface {
}
