/*
 * Abstract binder stub, attached with a null descriptor, that local AdInterface implementations
 * extend.
 */
package ads.binder;

public abstract class AbstractInterfaceStub extends BinderStub implements AdInterface {
    public final static int TRANSACTION_BASE;

    static {
        TRANSACTION_BASE = 0;
    }

    protected AbstractInterfaceStub() {
        super(null);
    }
}
