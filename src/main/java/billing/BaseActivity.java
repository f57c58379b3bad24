package billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import app.data.SettingsRepository;
import app.ui.PopupToast;
import dev.soldavo.android.dnschanger.R;
import logging.ExceptionLogger;
import logging.Logger;

/**
 * The base of every screen: the self references and the settings store the screens and their
 * listeners read, the back hook they override, and, for the screens that sell a paid feature, the
 * products their billing connection loads.
 */
public class BaseActivity extends Activity {
    public BaseActivity appContext;
    public BaseActivity context;
    public BaseActivity baseActivity;
    public SettingsRepository settings;
    public SettingsRepository appSettings;

    /** The screen's own billing connection: it loads the paid features and the DNS config product. */
    public BillingManager productsHelper;
    /** The ProductDetails that connection loaded; null until they arrive. */
    public volatile List loadedProducts;
    public ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three fields are this activity; listeners reach the screen through whichever name
        // they use.
        appContext = context = baseActivity = this;
        // One repository under two names, so both read and write the same settings.
        settings = appSettings = new SettingsRepository(this);
    }

    /**
     * Opens the screen's billing connection for the paid features and the DNS config product;
     * called by the screens that sell a feature (DnsActivity, SettingsActivity) as they are created.
     */
    public void loadProducts() {
        try {
            productsHelper = new BillingManager(this, getClass().getSimpleName() + ": ", new PurchaseCallback() {
                @Override
                public void onFailure() {
                    Logger.warn(BaseActivity.this.getClass().getSimpleName() + ": products: billing setup failed");
                }

                @Override
                public void onProductDetailsLoaded(List result) {
                    // Stored before onProductsLoaded runs, so launchPurchase called from that hook
                    // already finds the products; volatile, so a read on another thread sees the
                    // list once it is set.
                    loadedProducts = result;
                    onProductsLoaded(result);
                }
            });
            // Queries FEATURE_PRODUCTS, then UPDATE_DNS_PRODUCTS; the combined answer arrives in
            // onProductDetailsLoaded above.
            productsHelper.startConnection(BillingManager.FEATURE_PRODUCTS, BillingManager.UPDATE_DNS_PRODUCTS, null, null);
        } catch (Exception e) {
            // A failed setup is only logged; loadedProducts stays null, so launchPurchase shows
            // the unavailable toast.
            ExceptionLogger.log(e, getClass().getSimpleName() + ": loadProducts: ");
        }
    }

    @Override
    protected void onDestroy() {
        if (productsHelper != null) {
            // Ended before super.onDestroy and then nulled, so launchPurchase after destroy finds
            // no connection and shows the toast.
            productsHelper.endConnection();
            productsHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Routed through onBackAction so that screens override one hook; the default runs the
        // platform's back handling.
        onBackAction();
    }

    /** The back hook: a screen overrides it to close its search first. */
    public void onBackAction() {
        super.onBackPressed();
    }

    /** Called with the products the screen's billing connection loaded. */
    public void onProductsLoaded(List productDetailsList) {
    }

    /**
     * Starts the purchase of a loaded product; a product that has not loaded (yet) gets the
     * "unavailable" toast.
     */
    public void launchPurchase(String productId) {
        // Read once into a local, so a new list set during the loop cannot change the products
        // being searched.
        List products = loadedProducts;
        if (products != null && productsHelper != null) {
            for (Object item : products) {
                ProductDetails productDetails = (ProductDetails) item;
                if (productDetails.getProductId().equals(productId)) {
                    productsHelper.launchPurchaseFlow(this, productDetails);
                    return;
                }
            }
        }
        Logger.warn(getClass().getSimpleName() + ": launchPurchase: not loaded: " + productId);
        PopupToast.ofResource(this, R.string.donate_unavailable_now, Toast.LENGTH_SHORT).show();
    }

    /** Shows a "please wait" spinner, e.g. while an ad loads. */
    public void showProgress() {
        // Created once and reused; it cannot be cancelled, so only hideProgress closes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.please_wait));
        }
        loadingDialog.show();
    }

    /** Hides the spinner of showProgress. */
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
