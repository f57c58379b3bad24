/*
 * A failed result that holds the throwable that caused it. Its toString passes a FAILURE label and
 * that throwable's message to v1_2.j.
 */
package app.result;

import com.google.android.gms.internal.play_billing.v1_2;

import core.BaseResult;

public final class Failure extends BaseResult {

    public final Throwable cause;

    public Failure(Throwable throwable) {
        super(0);
        cause = throwable;
    }

    @Override
    public final String toString() {
        // If cause is null, getMessage throws a NullPointerException here.
        return v1_2.j("FAILURE (", cause.getMessage(), ")");
    }
}
