/*
 * Holds one static BillingErrorHandler, built with 6, shared through the class.
 */
package app.constants;

import handlers.BillingErrorHandler;

public abstract class AppConstants {
    public static final BillingErrorHandler limiter = new BillingErrorHandler(6);
}
