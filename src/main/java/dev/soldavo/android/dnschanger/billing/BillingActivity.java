/*
 * Shows a donation screen whose buttons each buy one billing product, either one-time or monthly.
 * onCreate wires the buttons and asks a BillingManager to connect and load both product lists. The
 * manager reports back through onProductDetailsLoaded, which stores the list, or through
 * onFailure, which closes the screen. onClick looks the tapped button's product id up in that
 * stored list and starts the purchase flow, showing a "donation unavailable" toast when there is
 * no loaded match. onResume rechecks purchases once the client is ready, and onDestroy ends the
 * connection.
 */
package dev.soldavo.android.dnschanger.billing;

import tasks.UiUpdateTask;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.ui.PopupToast;

import dev.soldavo.android.dnschanger.R;

import billing.CloseClickListener;
import billing.BillingManager;
import billing.PurchaseCallback;

import billing.BaseActivity;

import logging.ExceptionLogger;
import logging.Logger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Donation screen: one-time buttons map to DONATE_IDS by position (5, 10, 25, 100 use indices
 * 0 to 3) and monthly buttons to DONATE_MONTHLY_IDS (indices 0 to 2).
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener, PurchaseCallback {
    public static final int DEFAULT_FLAG = 0;

    public View donateProductView;
    public ProgressBar progressBar;

    public Button[] donateButtons;
    public Button[] monthlyButtons;
    public Button donate100Button;

    /**
     * Volatile so that the list stored by the billing callback is seen by onClick on the UI
     * thread; it stays null until the first load, and clicks made before then only show the toast.
     */
    public volatile List products;

    public BillingManager billingHelper;
    /**
     * Self-reference set in onCreate and used as the Context for the manager and the toast.
     */
    public BillingActivity activity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("BillingActivity: onCreate");
        setContentView(R.layout.activity_billing);

        activity = this;
        progressBar = findViewById(R.id.progress_bar);
        donateProductView = findViewById(R.id.donate_product_view);
        View donate_close_btn = findViewById(R.id.donate_close_btn);
        donate_close_btn.setOnClickListener(new CloseClickListener(this));

        Button donate5Button = findViewById(R.id.btn_donate_5);
        Button donate10Button = findViewById(R.id.btn_donate_10);
        Button donate25Button = findViewById(R.id.btn_donate_25);
        donateButtons = new Button[]{donate5Button, donate10Button, donate25Button};

        Button donate2MButton = findViewById(R.id.btn_donate_2_m);
        Button donate5MButton = findViewById(R.id.btn_donate_5_m);
        Button donate10MButton = findViewById(R.id.btn_donate_10_m);
        monthlyButtons = new Button[]{donate2MButton, donate5MButton, donate10MButton};

        // The 100 button is kept outside donateButtons, so that array holds only the three smaller
        // one-time buttons.
        donate100Button = findViewById(R.id.btn_donate_100);
        donate100Button.setOnClickListener(this);

        for (Button btn : donateButtons) {
            btn.setOnClickListener(this);
        }

        for (Button btn : monthlyButtons) {
            btn.setOnClickListener(this);
        }

        // A failure here is only logged: if the constructor throws, billingHelper stays null, and
        // if startConnection throws, products never load; either way every click ends in the
        // toast.
        try {
            billingHelper = new BillingManager(activity, "BillingActivity: ", this);
            billingHelper.startConnection(BillingManager.DONATE_PRODUCTS, BillingManager.DONATE_MONTHLY_PRODUCTS, null, null);
        } catch (Exception ex) {
            ExceptionLogger.log(ex, "BillingActivity: initBillingHelper: ");
        }
    }

    @Override
    public final void onDestroy() {
        Logger.debug("BillingActivity: onDestroy");
        try {
            // Null when construction failed; it is cleared after endConnection so that no later
            // callback reuses an ended manager.
            if (billingHelper != null) {
                billingHelper.endConnection();
                billingHelper = null;
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex, "BillingActivity: stopBillingHelper: ");
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.debug("BillingActivity: onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.debug("BillingActivity: onResume");
        try {
            if (billingHelper != null) {
                BillingClient client = billingHelper.client;
                // Purchases are rechecked only once the connection is up, so a resume before setup
                // finishes does nothing.
                if (client != null && client.isReady()) {
                    billingHelper.recheckPurchasesSilently();
                }
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex, "BillingActivity: onResume: recheckPurchases: ");
        }
    }

    @Override
    public void onClick(View view) {
        // Ids that match no case return at the default branch without a toast, so only the donate
        // buttons reach the lookup below.
        String productId = "";
        switch (view.getId()) {
            case R.id.btn_donate_5: {
                productId = BillingManager.DONATE_IDS.get(0);
                break;
            }
            case R.id.btn_donate_10: {
                productId = BillingManager.DONATE_IDS.get(1);
                break;
            }
            case R.id.btn_donate_25: {
                productId = BillingManager.DONATE_IDS.get(2);
                break;
            }
            case R.id.btn_donate_100: {
                productId = BillingManager.DONATE_IDS.get(3);
                break;
            }
            case R.id.btn_donate_2_m: {
                productId = BillingManager.DONATE_MONTHLY_IDS.get(0);
                break;
            }
            case R.id.btn_donate_5_m: {
                productId = BillingManager.DONATE_MONTHLY_IDS.get(1);
                break;
            }
            case R.id.btn_donate_10_m: {
                productId = BillingManager.DONATE_MONTHLY_IDS.get(2);
                break;
            }

            default: {
                return;
            }
        }

        // Example: tapping btn_donate_10 picks DONATE_IDS.get(1), then scans the loaded
        // ProductDetails for that id; a match with a live manager launches the purchase and
        // returns, and anything else reaches the toast.
        if (products != null) {
            for (Object product : products) {
                ProductDetails productDetails = (ProductDetails) product;
                if (productId.equals(productDetails.getProductId())) {
                    if (billingHelper != null) {
                        billingHelper.launchPurchaseFlow(this, productDetails);
                        return;
                    }
                    // A matching product with no manager stops the scan and falls through to the
                    // toast instead of launching.
                    break;
                }
            }
        }

        PopupToast.ofText(Toast.LENGTH_SHORT, activity, activity.getResources().getString(R.string.donate_unavailable_now)).show();
    }

    @Override
    public final void onProductDetailsLoaded(List productSkuDetailsList) {
        // The received list is stored as it is, then a UiUpdateTask built with 4 and this activity
        // is posted to the UI thread so the views are refreshed there.
        ArrayList productList = (ArrayList) productSkuDetailsList;
        Logger.debug("BillingActivity: onProductsLoaded: list=" + productList.size());
        products = productList;
        runOnUiThread(new UiUpdateTask(4, this));
    }

    @Override
    public final void onFailure() {
        // Finishing the screen leads to onDestroy, which ends the billing connection.
        Logger.debug("BillingActivity: onFinishActivityNeeded");
        finish();
    }
}
