package billing;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.widget.Toast;

import ads.TestDeviceList;

import androidx.lifecycle.EventQueryBuilder;

import billingclient.BillingClient;
import billingclient.BillingClientExtended;
import billingclient.BillingClientStateListener;
import billingclient.BillingResult;
import billingclient.ConsumeResponseListener;
import billingclient.OfferInfo;
import billingclient.ProductDetails;
import billingclient.ProductDetailsParams;
import billingclient.ProductItem;
import billingclient.PurchasesQueryListener;
import billingclient.PurchasesUpdatedListener;
import billingclient.QueryProductDetailsParams;
import billingclient.QueryPurchasesTask;

import client.ClientBuilder;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.AdSource;
import com.google.android.gms.internal.play_billing.EmptyList;
import com.google.android.gms.internal.play_billing.ExceptionLogger;
import com.google.android.gms.internal.play_billing.ImmutableLists;
import com.google.android.gms.internal.play_billing.ResultSink;

import compat.JobCompat;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.billing.BillingJobService;

import errors.BillingErrorHandler;

import app.availability.ServiceHub;

import logging.Logger;

import params.LaunchParams;
import params.TokenRequest;

import product.ProductParamsBuilder;

import app.data.SettingsRepository;

import app.tasks.TaskRunner;

import billing.BaseActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BillingManager implements PurchasesUpdatedListener, ConsumeResponseListener {
    public static final String TAG = BillingManager.class.getSimpleName() + ": ";

    public static final TestDeviceList DONATE_IDS;
    public static final TestDeviceList DONATE_MONTHLY_IDS;
    public static final TestDeviceList FEATURE_IDS;
    public static final TestDeviceList UPDATE_DNS_IDS;

    public static final TestDeviceList DONATE_PRODUCTS;

    public static final TestDeviceList DONATE_MONTHLY_PRODUCTS;
    public static final TestDeviceList FEATURE_PRODUCTS;
    public static final TestDeviceList UPDATE_DNS_PRODUCTS;

    static {
        // Donate
        DONATE_IDS = new TestDeviceList();
        DONATE_IDS.add("pid_donate_5_usd");
        DONATE_IDS.add("pid_donate_10_usd");
        DONATE_IDS.add("pid_donate_25_usd");
        DONATE_IDS.add("pid_donate_100_usd");

        // Donate monthly
        DONATE_MONTHLY_IDS = new TestDeviceList();
        DONATE_MONTHLY_IDS.add("pid_donate_2_usd_monthly");
        DONATE_MONTHLY_IDS.add("pid_donate_5_usd_monthly");
        DONATE_MONTHLY_IDS.add("pid_donate_10_usd_monthly");

        // Feature paid
        FEATURE_IDS = new TestDeviceList();
        FEATURE_IDS.add("pid_feature_01");
        FEATURE_IDS.add("pid_feature_02");
        FEATURE_IDS.add("pid_feature_03");

        // Update default DNS
        UPDATE_DNS_IDS = new TestDeviceList();
        UPDATE_DNS_IDS.add("pid_update_default_dns");

        // Donate
        DONATE_PRODUCTS = new TestDeviceList();
        for (Object productId : DONATE_IDS) {
            ProductParamsBuilder pp1 = new ProductParamsBuilder();
            pp1.target = (String) productId;
            pp1.type = "inapp";
            DONATE_PRODUCTS.add(pp1.build());
        }

        // Donate monthly
        DONATE_MONTHLY_PRODUCTS = new TestDeviceList();
        for (Object productId : DONATE_MONTHLY_IDS) {
            ProductParamsBuilder pp1 = new ProductParamsBuilder();
            pp1.target = (String) productId;
            pp1.type = "subs";
            DONATE_MONTHLY_PRODUCTS.add(pp1.build());
        }

        // Feature paid
        FEATURE_PRODUCTS = new TestDeviceList();
        for (Object productId : FEATURE_IDS) {
            ProductParamsBuilder pp1 = new ProductParamsBuilder();
            pp1.target = (String) productId;
            pp1.type = "inapp";
            FEATURE_PRODUCTS.add(pp1.build());
        }

        // Update default DNS
        UPDATE_DNS_PRODUCTS = new TestDeviceList();
        for (Object productId : UPDATE_DNS_IDS) {
            ProductParamsBuilder pp1 = new ProductParamsBuilder();
            pp1.target = (String) productId;
            pp1.type = "inapp";
            UPDATE_DNS_PRODUCTS.add(pp1.build());
        }
    }

    public volatile int inappPendingCount;
    public volatile int subsPendingCount;
    public volatile boolean inappQueried;
    public volatile boolean subsQueried;
    public volatile ArrayList productDetailsList;
    public String launchedProductId;
    public BillingClient client;
    public final Context context;
    public final String tag;
    public final SettingsRepository settings;
    public final PurchaseCallback callback;
    public RecheckCallback consumeListener;


    public BillingManager(ContextWrapper context, String whoCalls, PurchaseCallback finishCall) {
        this.context = context;
        tag = whoCalls + TAG;
        settings = new SettingsRepository(context);
        callback = finishCall;
        consumeListener = null;
    }

    // Callback of the server response to the acknowledgment request
    public final void onAcknowledgePurchaseResponse(BillingResult br) {
        String msg = "onAcknowledgePurchaseResponse: " + br.responseCode + ", " + br.debugMessage;
        Logger.info(tag + msg);
    }

    // Callback of the server response to the consume request
    @Override
    public final void onConsumeResponse(BillingResult br) {
        String msg = "onConsumeResponse: " + br.responseCode + ", " + br.debugMessage;
        Logger.info(tag + msg);
    }

    // New purchase received when invoking method launchBillingFlow
    @Override
    public final void onPurchasesUpdated(BillingResult br, List purchases) {
        String msg = "onPurchasesUpdated: " + br.responseCode + ", " + br.debugMessage;
        Logger.debug(tag + msg);

        int responseCode = br.responseCode;
        if (responseCode == 0 && purchases != null) {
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
                // Ensures BillingJobService is initialized before scheduling its job
                int jobState = BillingJobService.jobState;
                Logger.info("BillingJobService: startService: consume=" + processed);
                JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
                if (Build.VERSION.SDK_INT >= 24) {
                    if (JobCompat.getPendingJob(scheduler) != null) {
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
                JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, BillingJobService.class));
                builder.setRequiredNetworkType(1);
                PersistableBundle bundle = new PersistableBundle();
                bundle.putInt("consume_total", processed);
                builder.setExtras(bundle);
                scheduler.schedule(builder.build());
                Logger.info("BillingJobService: startService: scheduled");
            }
            return;
        }
        if (responseCode == 4) {
            AdSource.create(Toast.LENGTH_SHORT, context, context.getResources().getString(R.string.donate_unavailable_now)).show();
            return;
        }
        if (responseCode == 1) {
            Logger.debug(tag + "onPurchasesUpdated: USER_CANCELED");
            return;
        }
        if (responseCode == 7) {
            if (DONATE_MONTHLY_IDS.contains(launchedProductId)) {
                AdSource.create(Toast.LENGTH_LONG, context, context.getResources().getString(R.string.donate_already_purchased)).show();
                return;
            }
            AdSource.create(Toast.LENGTH_LONG, context, context.getResources().getString(R.string.donate_unavailable_now)).show();
            return;
        }
        AdSource.create(Toast.LENGTH_LONG, context, context.getResources().getString(R.string.donate_play_billing_failed)).show();
    }

    public static boolean isDonate(String productId) {
        if (DONATE_IDS.contains(productId)) {
            return true;
        }
        if (DONATE_MONTHLY_IDS.contains(productId)) {
            return true;
        }
        return false;
    }

    public static String getProductId(final Purchase purchase) {
        final List<String> products = new ArrayList<>();
        JSONObject originalJsonObject = purchase.parsedJson;
        if (originalJsonObject.has("productIds")) {
            final JSONArray productIds = originalJsonObject.optJSONArray("productIds");
            if (productIds != null) {
                for (int i = 0; i < productIds.length(); i++) {
                    products.add(productIds.optString(i));
                }
            }
        } else if (originalJsonObject.has("productId")) {
            final String oldStyleProduct = originalJsonObject.optString("productId");
            products.add(oldStyleProduct);
        }

        return products.get(0);
    }

    public final void consumePurchase(Purchase purchase) {
        JSONObject originalJsonObject = purchase.parsedJson;
        String token = originalJsonObject.optString("token", originalJsonObject.optString("purchaseToken"));
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        // Consume request
        TokenRequest request = new TokenRequest(4);

        request.token = token;
        client.consumeAsync(request, (consumeListener != null) ? consumeListener : this);
    }

    public final void endConnection() {
        if (client != null) {
            ExceptionLogger.logDebug(new StringBuilder(), tag, "endConnection");
            client.endConnection();
            client = null;
        }
    }

    public final void queryProductDetails(List<ProductItem> gameProductList, final boolean all) {
        if (client == null) {
            Logger.warning(tag + "getProductDetailsList: client null");
            return;
        }
        QueryProductDetailsParams params = new QueryProductDetailsParams();
        if (gameProductList == null || gameProductList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet productTypes = new HashSet<>();
        for (ProductItem item : gameProductList) {
            if (!"play_pass_subs".equals(item.productType)) {
                productTypes.add(item.productType);
            }
        }
        if (productTypes.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        if ((params.productList = ImmutableLists.copyOf(gameProductList)) == null) {
            throw new IllegalArgumentException("Product list must be set to a non empty list.");
        }
        QueryProductDetailsParams request = new QueryProductDetailsParams();
        request.productList = params.productList;
        client.queryProductDetailsAsync(request, new ProductDetailsListener(this, all));
    }

    public final boolean handlePurchase(final Purchase purchase, final boolean silent) {
        if (purchase == null) {
            Logger.info(tag + "handlePurchase: purchase null");
            return false;
        }
        JSONObject originalJsonObject = purchase.parsedJson;
        String productId = getProductId(purchase);

        boolean isDonate = isDonate(productId);
        boolean purchased = purchase.getPurchaseState() == 1;

        Logger.info(tag + "handlePurchase: product=" + productId + ", state=" + purchase.getPurchaseState());
        if (!purchased) {
            Logger.info(tag + "handlePurchase: not in purchased state, preferences unchanged");
        } else if (isDonate) {
            try {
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
        String productId2 = getProductId(purchase);
        boolean isDonate2 = isDonate(productId2);
        boolean isSubscription = DONATE_MONTHLY_IDS.contains(productId2);
        boolean isAcknowledged = originalJsonObject.optBoolean("acknowledged", true);
        boolean isAutoRenewing = originalJsonObject.optBoolean("autoRenewing");

        Logger.debug(tag + "clearPurchase: client=" + (client != null) + ", subs=" + isSubscription + ", ack=" + isAcknowledged + ", renew=" + isAutoRenewing);
        if (!isSubscription && isDonate2) {
            // Call consume for product purchased, can be purchased again
            if (client != null) {
                Logger.debug(tag + "clearPurchase: consume");

                consumePurchase(purchase);
            }
            consumed = true;
        } else {
            // The call makes sure the item being purchase is acknowledged.
            if (client != null && !isAcknowledged) {
                Logger.debug(tag + "clearPurchase: ack");
                String token2 = originalJsonObject.optString("token", originalJsonObject.optString("purchaseToken"));
                if (token2 == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                // Acknowledge request
                TokenRequest request2 = new TokenRequest(3);
                request2.token = token2;
                client.acknowledgePurchase(request2, this);
            }
            consumed = false;
        }
        Logger.info(tag + "handlePurchase: consumed=" + consumed);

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

    public final void launchPurchase(BaseActivity activity, ProductDetails productDetails) {
        launchedProductId = productDetails.productId;
        if (client == null) {
            Logger.warning(tag + "launchPurchase: client null");
            return;
        }
        ProductParamsBuilder pp1 = new ProductParamsBuilder();
        pp1.target = productDetails;

        if (productDetails.getOneTimeOffer() != null) {
            String fToken = productDetails.getOneTimeOffer().offerToken;
            if (fToken != null) {
                pp1.type = fToken;
            }
        }
        List offers = productDetails.offerDetails;
        int i = 0;
        if (offers != null) {
            String fToken = ((OfferInfo) offers.get(0)).offerToken;
            if (TextUtils.isEmpty(fToken)) {
                throw new IllegalArgumentException("offerToken can not be empty");
            }
            pp1.type = fToken;
        }

        AbstractCollection collection = new TestDeviceList();
        collection.add(new ProductDetailsParams(pp1));
        ArrayList productDetailsParamsList = new ArrayList<>(collection);
        boolean empty = productDetailsParamsList.isEmpty();
        if (empty) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        for (Object productDetailsParams : productDetailsParamsList) {
            if ((ProductDetailsParams) productDetailsParams == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
        }
        LaunchParams newBuilder = new LaunchParams();
        newBuilder.hasPackageName = !empty && !((ProductDetailsParams) productDetailsParamsList.get(0)).productDetails.json.optString("packageName").isEmpty();
        int oldPurchaseInfo = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null) ? 1 : i;
        boolean noExternalTransactionId = TextUtils.isEmpty(null);
        if (oldPurchaseInfo != 0 && !noExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        newBuilder.updateParams = new ServiceHub(28);
        newBuilder.extraParams = new ArrayList<>();
        newBuilder.productDetailsParams = ImmutableLists.copyOf(productDetailsParamsList);
        BillingResult br = client.launchBillingFlow(activity, newBuilder);
        Logger.debug(tag + "launchPurchase: started, res=" + br.responseCode + ", " + br.debugMessage);
    }

    public final void recheckPurchases(String type, boolean consumePurchase, AddressValidator finishCall) {
        if (client == null) {
            Logger.warning(tag + "recheckPurchases: client null");
            if (finishCall != null) {
                finishCall.onCompleted(0);
            }
            return;
        }
        Logger.info(tag + "recheckPurchases: type=" + type + ", silent=true, check=" + consumePurchase);
        BillingClient activeClient = client;
        PurchasesQueryListener listener = new RecheckListener(this, type, consumePurchase, finishCall);
        if (BillingClient.runWithTimeout(new QueryPurchasesTask(activeClient, listener, type, 3), 30000L,
                new TaskRunner(activeClient, listener, 22, false), activeClient.getCallbackHandler(),
                activeClient.getExecutorService()) == null) {
            BillingResult result = activeClient.getTimeoutResult();
            activeClient.logFailure(25, 9, result);
            ResultSink emptySink = ImmutableLists.EMPTY_SINK;
            listener.processPurchases(result, EmptyList.INSTANCE);
        }
    }

    public final void countPendingPurchases(RecheckCallback caller) {
        subsPendingCount = -1;
        inappPendingCount = -1;
        recheckPurchases("inapp", false, new QueryStep(this, caller, 0));
        recheckPurchases("subs", false, new QueryStep(this, caller, 1));
    }

    public final void recheckAllPurchases() {
        recheckPurchases("inapp", true, null);
        recheckPurchases("subs", false, null);
    }

    public final void startConnection(List list, List list2, BillingClientStateListener listener, PurchasesUpdatedListener listener4) {
        ExceptionLogger.logDebug(new StringBuilder(), tag, "startConnection");
        ClientBuilder builder = new ClientBuilder(context);
        builder.listener = listener4 == null ? this : listener4;
        builder.errorHandler = new BillingErrorHandler(28);
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if ((PurchasesUpdatedListener) builder.listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if ((BillingErrorHandler) builder.errorHandler == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        BillingClient newClient;
        if ((PurchasesUpdatedListener) builder.listener != null) {
            BillingErrorHandler errorHandler = (BillingErrorHandler) builder.errorHandler;
            PurchasesUpdatedListener updatesListener = (PurchasesUpdatedListener) builder.listener;
            if (builder.isExtended()) {
                newClient = new BillingClientExtended(errorHandler, context, updatesListener, builder);
            } else {
                newClient = new BillingClient(errorHandler, context, updatesListener, builder);
            }
        } else {
            BillingErrorHandler errorHandler = (BillingErrorHandler) builder.errorHandler;
            if (builder.isExtended()) {
                newClient = new BillingClientExtended(errorHandler, context, builder);
            } else {
                newClient = new BillingClient(errorHandler, context, builder);
            }
        }
        client = newClient;
        newClient.startConnection(listener == null ? new EventQueryBuilder(this, list, list2) : listener);
    }

}
