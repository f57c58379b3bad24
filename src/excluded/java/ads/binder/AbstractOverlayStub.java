/*
 * Abstract binder stub, attached with a null descriptor, that local AdOverlayBridge
 * implementations extend.
 */
package ads.binder;

public abstract class AbstractOverlayStub extends BinderStub implements AdOverlayBridge {
    public final static int TRANSACTION_BASE;

    static {
        TRANSACTION_BASE = 0;
    }

    protected AbstractOverlayStub() {
        super(null);
    }
}
