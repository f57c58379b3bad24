/*
 * Shows a donation screen of three one-time and three subscription radio options, fills their
 * labels with prices once the billing helper reports product details, and starts a purchase of the
 * chosen product from a donate button. onCreate wires views and listeners, then starts the helper
 * with both product lists; the helper answers through onProductsLoaded and onFinishActivityNeeded.
 * A radio selection stores selectedSku, which onClick matches against the loaded skuDetailsList
 * before launching the purchase. onResume has the helper recheck purchases, and onDestroy stops it
 * and clears the field.
 */
package dev.soldavo.android.dnschanger.common;

import a.b.c.h;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import dev.app.android.dnschanger.util.BillingHelper;
import dev.app.android.dnschanger.util.Utils;

import com.android.billingclient.api.SkuDetails;

import dev.soldavo.android.dnschanger.R;

import java.util.List;

public class BillingActivity extends h
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BillingHelper.Listener {

    public static final String LOG_PREFIX = BillingActivity.class.getSimpleName() + ":";

    public Context context;

    public ProgressBar progressBar;

    public LinearLayout donateLayout;
    /**
     * Ordered to match IN_APP_SKUS by index: positions 0, 1 and 2 hold the btn_donate_5,
     * btn_donate_10 and btn_donate_25 buttons, and onCheckedChanged and onProductsLoaded rely on
     * that order.
     */
    public RadioButton[] oneTimeButtons;
    /**
     * Ordered to match SUBS_SKUS by index, the same way oneTimeButtons matches IN_APP_SKUS.
     */
    public RadioButton[] subscriptionButtons;
    public LinearLayout donateNowLayout;

    public BillingHelper billingHelper;
    /**
     * Written by onProductsLoaded from the helper's callback and read by onClick; volatile makes
     * the latest list visible to whichever thread reads it.
     */
    public volatile List<com.android.billingclient.api.SkuDetails> skuDetailsList;

    public String selectedSku;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("appdev_dnschanger", LOG_PREFIX + "onCreate");
        setContentView(R.layout.activity_billing);

        this.context = this;

        this.progressBar = findViewById(R.id.progress_bar);

        this.donateLayout = findViewById(R.id.donate_layout);
        this.donateNowLayout = findViewById(R.id.btn_donate_now_layout);
        this.donateNowLayout.setOnClickListener(this);

        this.oneTimeButtons = new RadioButton[]{
                findViewById(R.id.btn_donate_5),
                findViewById(R.id.btn_donate_10),
                findViewById(R.id.btn_donate_25)
        };
        this.subscriptionButtons = new RadioButton[]{
                findViewById(R.id.btn_donate_2_m),
                findViewById(R.id.btn_donate_5_m),
                findViewById(R.id.btn_donate_10_m)
        };
        for (RadioButton radioButton : this.oneTimeButtons) {
            radioButton.setOnCheckedChangeListener(this);
        }
        for (RadioButton radioButton : this.subscriptionButtons) {
            radioButton.setOnCheckedChangeListener(this);
        }

        // The donate button starts disabled; only onCheckedChanged enables it.
        Utils.setViewEnabled(this.donateNowLayout, false);
        // The listeners are already attached, so checking this button runs onCheckedChanged, which
        // selects SUBS_SKUS.get(2) and enables the donate button before any prices arrive.
        this.subscriptionButtons[2].setChecked(true);

        // If the helper's constructor throws, the error is only logged and billingHelper stays
        // null, which the null checks in onResume, onDestroy and onClick then skip.
        try {
            this.billingHelper = new BillingHelper(context, LOG_PREFIX, this);
            // Both product lists are passed; the last two arguments, which XJobService fills with
            // handler-backed listeners, are left null here.
            this.billingHelper.init(BillingHelper.IN_APP_SKUS, BillingHelper.SUBS_SKUS, null, null);
        } catch (Exception e) {
            Log.e("appdev_dnschanger", LOG_PREFIX + "initBillingHelper: ", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("appdev_dnschanger", LOG_PREFIX + " onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("appdev_dnschanger", LOG_PREFIX + " onResume");
        try {
            if (billingHelper != null) {
                // Runs on every resume, including the first one right after onCreate; the count it
                // returns is ignored here.
                this.billingHelper.recheckPurchases(true);
            }
        } catch (Exception e) {
            Log.e("appdev_dnschanger", LOG_PREFIX + " onResume: recheckPurchases: ", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("appdev_dnschanger", LOG_PREFIX + "onDestroy");
        try {
            if (this.billingHelper != null) {
                // Stopped and nulled so onClick and onResume, which test for null, no longer use
                // it after destruction.
                billingHelper.stop();
                billingHelper = null;
            }
        } catch (Exception e) {
            Log.e("appdev_dnschanger", LOG_PREFIX + "stopBillingHelper: ", e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecking events, including those this method triggers itself below, are ignored; only
        // a newly checked button is handled.
        if (!isChecked) {
            return;
        }

        // Clearing all six buttons and rechecking the matching one in the switch leaves at most
        // one checked across both arrays.
        for (RadioButton radioButton : this.oneTimeButtons) {
            radioButton.setChecked(false);
        }
        for (RadioButton radioButton : this.subscriptionButtons) {
            radioButton.setChecked(false);
        }

        // Each case maps a button to the product at the same index of its list; for example
        // btn_donate_10 is oneTimeButtons[1] and selects IN_APP_SKUS.get(1). An id outside the six
        // leaves every button cleared and selectedSku unchanged.
        switch (compoundButton.getId()) {
            case R.id.btn_donate_25:
                this.oneTimeButtons[2].setChecked(true);
                Utils.setViewEnabled(this.donateNowLayout, true);
                this.selectedSku = BillingHelper.IN_APP_SKUS.get(2);
                break;
            case R.id.btn_donate_10:
                this.oneTimeButtons[1].setChecked(true);
                Utils.setViewEnabled(this.donateNowLayout, true);
                this.selectedSku = BillingHelper.IN_APP_SKUS.get(1);
                break;
            case R.id.btn_donate_5:
                this.oneTimeButtons[0].setChecked(true);
                Utils.setViewEnabled(this.donateNowLayout, true);
                this.selectedSku = BillingHelper.IN_APP_SKUS.get(0);
                break;
            case R.id.btn_donate_10_m:
                this.subscriptionButtons[2].setChecked(true);
                Utils.setViewEnabled(this.donateNowLayout, true);
                this.selectedSku = BillingHelper.SUBS_SKUS.get(2);
                break;
            case R.id.btn_donate_5_m:
                this.subscriptionButtons[1].setChecked(true);
                Utils.setViewEnabled(this.donateNowLayout, true);
                this.selectedSku = BillingHelper.SUBS_SKUS.get(1);
                break;
            case R.id.btn_donate_2_m:
                this.subscriptionButtons[0].setChecked(true);
                Utils.setViewEnabled(this.donateNowLayout, true);
                this.selectedSku = BillingHelper.SUBS_SKUS.get(0);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_donate_now_layout:
                boolean available = false;
                // Looks for the loaded product whose a() value equals selectedSku; available stays
                // false when none matches or the helper is gone, and the toast below then reports
                // that donating is unavailable.
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (selectedSku.equals(skuDetails.a())) {
                        if (billingHelper != null) {
                            available = true;
                            billingHelper.launchPurchase(this, skuDetails);
                        }
                        break;
                    }
                }

                if (!available) {
                    Toast.makeText(context, context.getResources().getString(R.string.donate_unavailable_now), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProductsLoaded(List<SkuDetails> skuDetailsList) {
        Log.d("appdev_dnschanger", LOG_PREFIX + "onProductsLoaded:" + (skuDetailsList == null ? "null" : skuDetailsList.size()));
        this.skuDetailsList = skuDetailsList;
        // With no products there is nothing to buy, so the screen closes at once and the progress
        // bar is never hidden.
        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            Log.d("appdev_dnschanger", LOG_PREFIX + "showProductList: empty");
            finish();
            return;
        }

        String priceText;
        for (SkuDetails details : skuDetailsList) {
            int index;
            // The b() value "inapp" or "subs" picks which SKU list and button array are used; the
            // product's position in that list picks the button to label.
            if (details.b().equals("inapp")) {
                index = BillingHelper.IN_APP_SKUS.indexOf(details.a());
                if (index >= 0 && index < oneTimeButtons.length) {
                    priceText = details.b.optString("price");
                    oneTimeButtons[index].setText(priceText);
                }
            } else if (details.b().equals("subs")) {
                index = BillingHelper.SUBS_SKUS.indexOf(details.a());
                if (index >= 0 && index < oneTimeButtons.length) {
                    priceText = details.b.optString("price");
                    String period = details.b.optString("subscriptionPeriod");
                    // The period code becomes a localized suffix on a second line; for example
                    // "P3M" yields the price, a newline, and per_ps_month formatted with 3.
                    switch (period) {
                        case "P1Y":
                            priceText += "\n".concat(context.getResources().getString(R.string.per_year));
                            break;
                        case "P6M":
                            priceText += "\n".concat(String.format(context.getResources().getString(R.string.per_ps_month), 6));
                            break;
                        case "P3M":
                            priceText += "\n".concat(String.format(context.getResources().getString(R.string.per_ps_month), 3));
                            break;
                        case "P1M":
                            priceText += "\n".concat(context.getResources().getString(R.string.per_month));
                            break;
                        case "P1W":
                            priceText += "\n".concat(context.getResources().getString(R.string.per_week));
                            break;
                        default:
                            // unknown period: show its raw code after the price
                            priceText += period;
                            break;
                    }
                    subscriptionButtons[index].setText(priceText);
                }
            }
        }
        // Reached only with a non-empty list: the spinner is hidden and the options shown even if
        // no product matched a button.
        this.progressBar.setVisibility(View.INVISIBLE);
        donateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishActivityNeeded() {
        Log.d("appdev_dnschanger", LOG_PREFIX + "onFinishActivityNeeded");
        finish();
    }
}
