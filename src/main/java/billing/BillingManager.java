/*
 * Wraps a Play Billing client to sell and settle one-time donations, monthly donation
 * subscriptions and paid features. startConnection must run first, because it creates the client
 * that every other client-using method checks for null; endConnection clears it again. Purchases
 * made through launchPurchaseFlow come back through onPurchasesUpdated, which passes each one to
 * handlePurchase. handlePurchase records the entitlement in SettingsRepository and then consumes
 * one-time donations or acknowledges everything else. recheckPurchases and the counting methods
 * query existing purchases and pass the results to listener objects, and pending one-time
 * donations are handed to a BillingJobService job scheduled with id 1.
 */
package billing;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.PersistableBundle;
import android.widget.Toast;

import ads.StringList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.android.billingclient.api.Purchase;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.billing.BillingJobService;

import logging.ExceptionLogger;
import logging.Logger;

import app.data.SettingsRepository;
import app.ui.PopupToast;

import billing.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public final class BillingManager implements PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    /**
     * Appended to the caller's name in the constructor to form the per-instance log prefix.
     */
    public static final String logTag = BillingManager.class.getSimpleName() + ": ";

    /**
     * handlePurchase matches FEATURE_IDS by position 0, 1 and 2, so the order of additions to that
     * list decides which setting a product unlocks.
     */
    public static final StringList DONATE_IDS;
    public static final StringList DONATE_MONTHLY_IDS;
    public static final StringList FEATURE_IDS;
    public static final StringList UPDATE_DNS_IDS;

    /**
     * Built once in the static block, with one query descriptor per ID in the same order as its ID
     * list.
     */
    public static final List<QueryProductDetailsParams.Product> DONATE_PRODUCTS;

    public static final List<QueryProductDetailsParams.Product> DONATE_MONTHLY_PRODUCTS;
    public static final List<QueryProductDetailsParams.Product> FEATURE_PRODUCTS;
    public static final List<QueryProductDetailsParams.Product> UPDATE_DNS_PRODUCTS;

    static {
        // Donate
        DONATE_IDS = new StringList();
        // One-time donations, which handlePurchase consumes so that the same amount can be bought
        // again.
        DONATE_IDS.add("pid_donate_5_usd");
        DONATE_IDS.add("pid_donate_10_usd");
        DONATE_IDS.add("pid_donate_25_usd");
        DONATE_IDS.add("pid_donate_100_usd");

        // Donate monthly
        DONATE_MONTHLY_IDS = new StringList();
        // Recurring donations, which are acknowledged instead of consumed; they also choose the
        // "already purchased" message for ITEM_ALREADY_OWNED.
        DONATE_MONTHLY_IDS.add("pid_donate_2_usd_monthly");
        DONATE_MONTHLY_IDS.add("pid_donate_5_usd_monthly");
        DONATE_MONTHLY_IDS.add("pid_donate_10_usd_monthly");

        // Feature paid
        FEATURE_IDS = new StringList();
        // Index 0 unlocks auto-apply to new apps, index 1 custom DNS and index 2 hidden ads.
        FEATURE_IDS.add("pid_feature_01");
        FEATURE_IDS.add("pid_feature_02");
        FEATURE_IDS.add("pid_feature_03");

        // Update default DNS
        UPDATE_DNS_IDS = new StringList();
        // Not in any branch of handlePurchase's feature checks, so a purchase of it changes no
        // setting and is only acknowledged.
        UPDATE_DNS_IDS.add("pid_update_default_dns");

        // Donate
        DONATE_PRODUCTS = new ArrayList<>();
        for (String productId : DONATE_IDS) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            builder.setProductId(productId);
            // "inapp" is the library's one-time product type string.
            builder.setProductType("inapp");
            DONATE_PRODUCTS.add(builder.build());
        }

        // Donate monthly
        DONATE_MONTHLY_PRODUCTS = new ArrayList<>();
        for (String productId : DONATE_MONTHLY_IDS) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            builder.setProductId(productId);
            // Only the monthly list uses the "subs" subscription type, matching its recurring IDs.
            builder.setProductType("subs");
            DONATE_MONTHLY_PRODUCTS.add(builder.build());
        }

        // Feature paid
        FEATURE_PRODUCTS = new ArrayList<>();
        for (String productId : FEATURE_IDS) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            builder.setProductId(productId);
            builder.setProductType("inapp");
            FEATURE_PRODUCTS.add(builder.build());
        }

        // Update default DNS
        UPDATE_DNS_PRODUCTS = new ArrayList<>();
        for (String productId : UPDATE_DNS_IDS) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            builder.setProductId(productId);
            builder.setProductType("inapp");
            UPDATE_DNS_PRODUCTS.add(builder.build());
        }
    }

    /**
     * Both pending counts are reset to -1 by countPendingPurchases before its two queries start.
     */
    public volatile int inappPendingCount;
    public volatile int subsPendingCount;
    public volatile boolean inappQueried;
    public volatile boolean subsQueried;
    public volatile ArrayList productDetailsList;
    /**
     * Set by launchPurchaseFlow and read by onPurchasesUpdated to pick the ITEM_ALREADY_OWNED
     * message.
     */
    public String launchedProductId;
    /**
     * Null until startConnection runs and again after endConnection.
     */
    public BillingClient client;
    public final Context context;
    public final String tag;
    public final SettingsRepository settings;
    public final PurchaseCallback callback;
    /**
     * When non-null, it receives consume responses in place of this manager.
     */
    public RecheckCallback consumeListener;


    /**
     * No client is created here, so startConnection is required before any billing call.
     */
    public BillingManager(ContextWrapper context, String whoCalls, PurchaseCallback finishCall) {
        this.context = context;
        tag = whoCalls + logTag;
        settings = new SettingsRepository(context);
        callback = finishCall;
        consumeListener = null;
    }

    // Callback of the server response to the acknowledgment request
    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult br) {
        // The result is only logged, and a failed acknowledgment is not retried here.
        String msg = "onAcknowledgePurchaseResponse: " + br.getResponseCode() + ", " + br.getDebugMessage();
        Logger.info(tag + msg);
    }

    // Callback of the server response to the consume request
    @Override
    public final void onConsumeResponse(BillingResult br, String purchaseToken) {
        String msg = "onConsumeResponse: " + br.getResponseCode() + ", " + br.getDebugMessage();
        Logger.info(tag + msg);
    }

    // New purchase received when invoking method launchBillingFlow
    @Override
    public final void onPurchasesUpdated(BillingResult br, List<Purchase> purchases) {
        String msg = "onPurchasesUpdated: " + br.getResponseCode() + ", " + br.getDebugMessage();
        Logger.debug(tag + msg);

        int responseCode = br.getResponseCode();
        // Code 0 is OK. With OK but a null list, none of the specific codes below match, so the
        // generic failure toast is shown.
        if (responseCode == 0 && purchases != null) {
            // Counts purchases that handlePurchase reports as consumed, which means one-time
            // donations, and that are still in state 2, pending. For example, one pending donation
            // plus one purchased feature gives 1.
            int processed = 0;
            for (Purchase item : (List<Purchase>) purchases) {
                if (handlePurchase(item, false)) {
                    if (item.getPurchaseState() == 2) {
                        ++processed;
                    }
                }
            }
            if (processed > 0) {
                Logger.debug(tag + "onPurchasesUpdated: started job: consume=" + processed);
                Logger.info("BillingJobService: startService: consume=" + processed);
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // getPendingJob exists only from API 24, so older devices scan every pending job
                // for id 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (scheduler.getPendingJob(1) != null) {
                        Logger.info("BillingJobService: startService: job has already been queued");
                        return;
                    }
                } else {
                    for (JobInfo info : scheduler.getAllPendingJobs()) {
                        if (info.getId() == 1) {
                            Logger.info("BillingJobService: startService: job has already been queued");
                            return;
                        }
                    }
                }
                // A single job id means at most one consume job is queued. A second call while one
                // is queued returns early, and its count is not added to the queued job's extras.
                JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, BillingJobService.class));
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                PersistableBundle bundle = new PersistableBundle();
                // The job reads the number of pending donations to wait for from this extra.
                bundle.putInt("consume_total", processed);
                builder.setExtras(bundle);
                scheduler.schedule(builder.build());
                Logger.info("BillingJobService: startService: scheduled");
            }
            // Returning here keeps an OK result away from the error toasts below.
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            PopupToast.ofText(Toast.LENGTH_SHORT, context, context.getResources().getString(R.string.donate_unavailable_now)).show();
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.debug(tag + "onPurchasesUpdated: USER_CANCELED");
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // For a monthly donation, owning it means the subscription is active. Every other
            // product gets the "unavailable" message instead.
            if (DONATE_MONTHLY_IDS.contains(launchedProductId)) {
                PopupToast.ofText(Toast.LENGTH_LONG, context, context.getResources().getString(R.string.donate_already_purchased)).show();
                return;
            }
            PopupToast.ofText(Toast.LENGTH_LONG, context, context.getResources().getString(R.string.donate_unavailable_now)).show();
            return;
        }
        // Reached by any code not handled above, including OK with a null list.
        PopupToast.ofText(Toast.LENGTH_LONG, context, context.getResources().getString(R.string.donate_play_billing_failed)).show();
    }

    /**
     * True for both one-time and monthly donations, and false for features and the DNS update
     * product.
     */
    public static boolean isDonate(String productId) {
        if (DONATE_IDS.contains(productId)) {
            return true;
        }
        if (DONATE_MONTHLY_IDS.contains(productId)) {
            return true;
        }
        return false;
    }

    /**
     * Uses only the first product of the purchase, so an empty product list would throw
     * IndexOutOfBoundsException.
     */
    public static String getProductId(final Purchase purchase) {
        final List<String> products = purchase.getProducts();

        return products.get(0);
    }

    /**
     * Requires a non-null client; handlePurchase checks for one before calling.
     */
    public final void consumePurchase(Purchase purchase) {
        String token = purchase.getPurchaseToken();
        // Consume request
        ConsumeParams request = ConsumeParams.newBuilder().setPurchaseToken(token).build();

        // The response goes to consumeListener when one is set, otherwise to onConsumeResponse
        // here.
        client.consumeAsync(request, (consumeListener != null) ? consumeListener : this);
    }

    public final void endConnection() {
        if (client != null) {
            // The null check makes repeated calls harmless, and clearing the field sends later
            // calls down their client-null branches.
            ExceptionLogger.logDebug(new StringBuilder(), tag, "endConnection");
            client.endConnection();
            client = null;
        }
    }

    /**
     * Results arrive asynchronously in ProductDetailsListener along with the all flag. With no
     * client it returns without notifying any callback.
     */
    public final void queryProductDetails(List<QueryProductDetailsParams.Product> productList, final boolean all) {
        if (client == null) {
            Logger.warning(tag + "getProductDetailsList: client null");
            return;
        }
        QueryProductDetailsParams request = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        client.queryProductDetailsAsync(request, new ProductDetailsListener(this, all));
    }

    /**
     * Returns true only for one-time donations, whatever their state and even when no client
     * exists to consume them. For null input, subscriptions, features and the DNS product it
     * returns false.
     */
    public final boolean handlePurchase(final Purchase purchase, final boolean silent) {
        if (purchase == null) {
            Logger.info(tag + "handlePurchase: purchase null");
            return false;
        }
        String productId = getProductId(purchase);

        boolean isDonate = isDonate(productId);
        // State 1 is PURCHASED. Pending (2) or unspecified purchases leave the settings untouched
        // but still reach the consume or acknowledge step below.
        boolean purchased = purchase.getPurchaseState() == 1;

        Logger.info(tag + "handlePurchase: product=" + productId + ", state=" + purchase.getPurchaseState());
        if (!purchased) {
            Logger.info(tag + "handlePurchase: not in purchased state, preferences unchanged");
        } else if (isDonate) {
            try {
                // Values are stored as strings. This records the donation, hides both donate tips,
                // resets the open counter and stamps the tip time.
                settings.putValue("purchased_donate", Boolean.toString(true));
                settings.setShowDonateTip(false);
                settings.putValue("show_donate_tip2", Boolean.toString(false));
                settings.putValue("open_app_count", Integer.toString(0));
                settings.putValue("tip_change_last_time", Long.toString(System.currentTimeMillis()));
            } catch (Exception e) {
                Logger.warning(tag + "handlePurchase: set purchased donation preference: " + e);
            }
        } else { // Feature_xxx
            try {
                boolean save = false;
                if (((String) FEATURE_IDS.get(0)).equals(productId)) { // AUTO_APPLY_TO_NEW_APPS
                    // Written only when the flag is not already set, so the "purchased" log line
                    // appears only the first time.
                    if (true != settings.isPurchasedAutoApplyToNewApps()) {
                        settings.putValue("is_purchased_auto_apply_to_new_apps", Boolean.toString(true));
                        save = true;
                    }
                    if (save) {
                        Logger.warning(tag + "handlePurchase: AutoApplyToNewApps purchased");
                    }
                } else if (((String) FEATURE_IDS.get(1)).equals(productId)) {  // CUSTOM_DNS
                    if (true != settings.isPurchasedCustomDns()) {
                        settings.putValue("is_purchased_custom_dns", Boolean.toString(true));
                        save = true;
                    }
                    if (save) {
                        Logger.warning(tag + "handlePurchase: CustomDns purchased");
                    }
                } else if (((String) FEATURE_IDS.get(2)).equals(productId)) {  // HIDE_ADS
                    if (true != settings.isPurchasedHideAds()) {
                        settings.putValue("is_purchased_hide_ads", Boolean.toString(true));
                        save = true;
                    }
                    if (save) {
                        Logger.warning(tag + "handlePurchase: HideAds purchased");
                    }
                }
            } catch (Exception e) {
                Logger.warning(tag + "handlePurchase: set purchased feature preference: " + e);
            }
        }

        // Consume one-time donations, acknowledge other purchases
        boolean consumed = false;
        // This step runs for every state. Example: a pending pid_donate_5_usd leaves the settings
        // unchanged, is sent to consumeAsync if a client exists, returns true, and shows the
        // pending toast.
        String productId2 = getProductId(purchase);
        boolean isDonate2 = isDonate(productId2);
        boolean isSubscription = DONATE_MONTHLY_IDS.contains(productId2);
        boolean isAcknowledged = purchase.isAcknowledged();
        boolean isAutoRenewing = purchase.isAutoRenewing();

        Logger.debug(tag + "clearPurchase: client=" + (client != null) + ", subs=" + isSubscription + ", ack=" + isAcknowledged + ", renew=" + isAutoRenewing);
        // Only one-time donations are consumed. Monthly donations are excluded even though
        // isDonate is true for them.
        if (!isSubscription && isDonate2) {
            // Call consume for product purchased, can be purchased again
            if (client != null) {
                Logger.debug(tag + "clearPurchase: consume");

                consumePurchase(purchase);
            }
            // Set even when client is null and no consume request was sent.
            consumed = true;
        } else {
            // The call makes sure the item being purchase is acknowledged.
            if (client != null && !isAcknowledged) {
                Logger.debug(tag + "clearPurchase: ack");
                String token2 = purchase.getPurchaseToken();
                // Acknowledge request
                AcknowledgePurchaseParams request2 = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token2).build();
                client.acknowledgePurchase(request2, this);
            }
            consumed = false;
        }
        Logger.info(tag + "handlePurchase: consumed=" + consumed);

        // Toasts appear only when not silent, and a purchase in the unspecified state shows none.
        if (purchase.getPurchaseState() == 1) {
            if (!silent) {
                Toast.makeText(context, context.getResources().getString(R.string.donate_purchase_handled), Toast.LENGTH_SHORT).show();
            }
        } else if (purchase.getPurchaseState() == 2) {
            if (!silent) {
                Toast.makeText(context, context.getResources().getString(R.string.donate_purchase_pending), Toast.LENGTH_LONG).show();
            }
        }

        return consumed;
    }

    public final void launchPurchaseFlow(BaseActivity activity, ProductDetails productDetails) {
        // Stored before the client check, so a later ITEM_ALREADY_OWNED result refers to this
        // product.
        launchedProductId = productDetails.getProductId();
        if (client == null) {
            Logger.warning(tag + "launchPurchase: client null");
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
        builder.setProductDetails(productDetails);

        // The offer list is null for one-time products; subscriptions use their first offer's
        // token.
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers != null) {
            builder.setOfferToken(offers.get(0).getOfferToken());
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(builder.build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        // Only the launch result is logged here; the purchase outcome arrives later in the
        // client's PurchasesUpdatedListener.
        BillingResult br = client.launchBillingFlow(activity, flowParams);
        Logger.debug(tag + "launchPurchase: started, res=" + br.getResponseCode() + ", " + br.getDebugMessage());
    }

    /**
     * The type is "inapp" or "subs", and finishCall is optional. With no client, a given
     * finishCall is still completed with 0, so callers do not wait forever.
     */
    public final void recheckPurchases(String type, boolean consumePurchase, CountCallback finishCall) {
        if (client == null) {
            Logger.warning(tag + "recheckPurchases: client null");
            if (finishCall != null) {
                finishCall.onCompleted(0);
            }
            return;
        }
        Logger.info(tag + "recheckPurchases: type=" + type + ", silent=true, check=" + consumePurchase);
        // The client captured here is the one queried, even if endConnection clears the field
        // before the query is sent.
        BillingClient activeClient = client;
        PurchasesResponseListener listener = new RecheckListener(this, type, consumePurchase, finishCall);
        activeClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), listener);
    }

    // Counts the one-time donations still pending (job: completes pending donations)
    public final void countPendingConsumePurchases(RecheckCallback callback) {
        // Unlike recheckPurchases, this dereferences the callback without a null check, so callers
        // must pass one.
        if (client == null) {
            Logger.warning(tag + "countPendingConsumePurchases: client null");
            callback.onCompleted(0);
            return;
        }
        // The query result is counted by PurchaseEventTask, which reports pending one-time
        // donations to the callback.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                new PurchaseEventTask(this, 0, callback));
    }

    public final void countPendingPurchases(RecheckCallback caller) {
        // Both counts are reset before the two queries start; QueryStep 0 receives the inapp
        // result and QueryStep 1 the subs result.
        subsPendingCount = -1;
        inappPendingCount = -1;
        recheckPurchases("inapp", false, new QueryStep(this, caller, 0));
        recheckPurchases("subs", false, new QueryStep(this, caller, 1));
    }

    public final void recheckPurchasesSilently() {
        // Only the in-app recheck is run with consumePurchase true; neither recheck has a
        // completion callback.
        recheckPurchases("inapp", true, null);
        recheckPurchases("subs", false, null);
    }

    public final void startConnection(List list, List list2, BillingClientStateListener listener, PurchasesUpdatedListener updatedListener) {
        ExceptionLogger.logDebug(new StringBuilder(), tag, "startConnection");
        // Purchase updates go to this manager unless another listener is supplied.
        client = BillingClient.newBuilder(context)
                .setListener(updatedListener == null ? this : updatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Without a listener, a DefaultSetupListener built from the two given lists handles setup.
        client.startConnection(listener == null ? new DefaultSetupListener(this, list, list2) : listener);
    }

}
