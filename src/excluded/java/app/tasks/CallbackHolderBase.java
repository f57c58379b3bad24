/*
 * Abstract result-and-error listener that carries a ConnectionHolder and passes 0 to its
 * superclass.
 */
package app.tasks;

public abstract class CallbackHolderBase extends com.google.android.gms.internal.play_billing.e_2 implements f3.ResultListener, f3.ErrorListener {
    public ConnectionHolder callbackHolder;

    protected CallbackHolderBase() {
        super(0);
    }
}
