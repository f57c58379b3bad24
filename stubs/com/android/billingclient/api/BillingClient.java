// Stand-in for Google Play Billing's BillingClient (not served by any registry here): a store that
// is always reachable and in which nothing is ever bought. Setup answers OK, product queries answer
// a ProductDetails for each id asked, purchase queries answer only what a test put in, and a
// purchase flow always ends as cancelled by the user. Every callback is posted on the main Looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingClient {
    private static final String DEFAULT_FORMATTED_PRICE = "$1.00";

    // Test hooks: the store's state, shared by all clients.
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static final Map<String, String[]> testProducts = new HashMap<>();
    /** Product ids of the last purchase flow launched on any client. */
    public static final List<String> lastLaunchedProductIds = new CopyOnWriteArrayList<>();
    private static volatile BillingClient lastBuiltClient;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;
    private volatile boolean closed;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * This stub never calls onBillingServiceDisconnected, unlike the real client, which calls it
     * when its connection to the Play service drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        if (closed) {
            final BillingResult result = result(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Client was already closed and can't be reused.");
            post(() -> stateListener.onBillingSetupFinished(result));
            return;
        }
        post(() -> {
            if (closed) {
                return;
            }
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        closed = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        if (!ready) {
            post(() -> responseListener.onProductDetailsResponse(disconnected(), details));
            return;
        }
        synchronized (ownedPurchases) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                // An id without a test product still gets details, priced $1.00 with an empty
                // description; the real store leaves unknown ids out of its answer.
                String[] priceAndDescription = testProducts.get(product.productId);
                String price = priceAndDescription != null ? priceAndDescription[0] : DEFAULT_FORMATTED_PRICE;
                String description = priceAndDescription != null ? priceAndDescription[1] : "";
                details.add(new ProductDetails(product.productId, product.productType, description, price));
            }
        }
        post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = new ArrayList<>();
        if (!ready) {
            post(() -> responseListener.onQueryPurchasesResponse(disconnected(), purchases));
            return;
        }
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (params.productType.equals(purchase.getProductType())) {
                    purchases.add(purchase);
                }
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /** Never completes a purchase: the listener is told USER_CANCELED with a null list. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            ids.add(item.productDetails.getProductId());
        }
        synchronized (ownedPurchases) {
            lastLaunchedProductIds.clear();
            lastLaunchedProductIds.addAll(ids);
        }
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        return result(BillingResponseCode.OK, "");
    }

    /** Removes the purchase from the owned set. A pending purchase cannot be consumed (ERROR). */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (isPending(token)) {
            result = result(BillingResponseCode.ERROR, "A pending purchase cannot be consumed.");
        } else {
            synchronized (ownedPurchases) {
                removeOwned(token);
            }
            result = result(BillingResponseCode.OK, "");
        }
        post(() -> responseListener.onConsumeResponse(result, token));
    }

    /** Marks the purchase acknowledged. A pending purchase cannot be acknowledged (ERROR). */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (isPending(params.purchaseToken)) {
            result = result(BillingResponseCode.ERROR, "A pending purchase cannot be acknowledged.");
        } else {
            synchronized (ownedPurchases) {
                for (Purchase purchase : ownedPurchases) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        purchase.markAcknowledged();
                    }
                }
            }
            result = result(BillingResponseCode.OK, "");
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /** Test hook: puts a purchase in the owned set (replacing one with the same token). */
    public static void addTestPurchase(Purchase purchase) {
        synchronized (ownedPurchases) {
            removeOwned(purchase.getPurchaseToken());
            ownedPurchases.add(purchase);
        }
    }

    /** Test hook: empties the owned set. */
    public static void clearTestPurchases() {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
        }
    }

    /** Test hook: a copy of the owned set. */
    public static List<Purchase> getTestPurchases() {
        synchronized (ownedPurchases) {
            return new ArrayList<>(ownedPurchases);
        }
    }

    /** Test hook: the price and description that product queries answer for this product id. */
    public static void putTestProduct(String productId, String formattedPrice, String description) {
        synchronized (ownedPurchases) {
            testProducts.put(productId, new String[] {formattedPrice, description});
        }
    }

    /**
     * Test hook: a store event, purchases completed: they are put in the owned set and
     * onPurchasesUpdated(OK, purchases) is posted to the listener of the last built client (nothing
     * is posted once that client's connection has ended).
     */
    public static void deliverPurchaseUpdate(final List<Purchase> purchases) {
        final BillingClient client = lastBuiltClient;
        if (client == null) {
            throw new IllegalStateException("No BillingClient has been built.");
        }
        for (Purchase purchase : purchases) {
            addTestPurchase(purchase);
        }
        final BillingResult result = result(BillingResponseCode.OK, "");
        post(() -> {
            if (!client.closed) {
                client.listener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    /** Test hook: forgets purchases, test products, launched ids and the last client. */
    public static void resetForTests() {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
            testProducts.clear();
            lastLaunchedProductIds.clear();
        }
        lastBuiltClient = null;
    }

    private static boolean isPending(String token) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
                }
            }
        }
        return false;
    }

    private static void removeOwned(String token) {
        Iterator<Purchase> it = ownedPurchases.iterator();
        while (it.hasNext()) {
            if (it.next().getPurchaseToken().equals(token)) {
                it.remove();
            }
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            BillingClient client = new BillingClient(listener);
            lastBuiltClient = client;
            return client;
        }
    }

    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        /**
         * This stub lacks the real library's NETWORK_ERROR code (12).
         */
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
