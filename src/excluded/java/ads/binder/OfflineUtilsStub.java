/*
 * Abstract binder stub, attached with a null descriptor, that local OfflineUtils implementations
 * extend.
 */
package ads.binder;

public abstract class OfflineUtilsStub extends BinderStub implements OfflineUtils {
    public final static int TRANSACTION_BASE;

    static {
        TRANSACTION_BASE = 0;
    }

    protected OfflineUtilsStub() {
        super(null);
    }
}
