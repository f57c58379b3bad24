/*
 * Interface for loaded product details, or a failure signal.
 */
package billing;

import java.util.List;

public interface PurchaseCallback {
    void onFailure();

    void onProductDetailsLoaded(List result);
}
