/*
 * Binder interface with a single call that delivers a list to the other side.
 */
package ads.binder;

import android.os.IInterface;
import java.util.List;

public interface ListListener extends IInterface {
    void sendList(List list);
}
