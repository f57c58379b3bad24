/*
 * Holds one shared instance carrying a KeyType, a BillingErrorHandler and a PlatformServices,
 * created once when the class loads.
 */
package ads.ipc;

import ads.binder.PlatformServices;

import common.BillingErrorHandler;
import support.KeyType;

public final class Components {
    public static final Components instance = new Components();
    public final KeyType cache = new KeyType(17);
    public final BillingErrorHandler parser = new BillingErrorHandler(18);
    public final PlatformServices config = new PlatformServices();
}
