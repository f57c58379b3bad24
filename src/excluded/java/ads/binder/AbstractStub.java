/*
 * Abstract binder stub, attached with a null descriptor, that local OfflineUtilsBridge
 * implementations extend.
 */
package ads.binder;

public abstract class AbstractStub extends BinderStub implements OfflineUtilsBridge {
    public final static int TRANSACTION_BASE;

    static {
        TRANSACTION_BASE = 0;
    }

    protected AbstractStub() {
        super(null);
    }
}
