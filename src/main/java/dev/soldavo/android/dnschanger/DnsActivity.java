/*
 * Runs the main DNS screen. A spinner lists stored custom DNS entries followed by one entry per
 * built-in provider, and the screen shows the VPN status and turns the connection on or off
 * through XVpnService. dnsList and selectedDnsIndex are shared under lock, while the VPN state
 * lives in settings as a code: 1 connected, 2 disconnected, 3 suspended, 4 connecting, 5
 * disconnecting. The connect button reaches startVpnConnection, then reconnectVpn, which either
 * asks for VPN permission or calls onActivityResult(100) directly, and a delayed ResultRunnable
 * follows. Results from the custom DNS screen (request 101) and billing product descriptions both
 * rebuild the list and restore the selection.
 */
package dev.soldavo.android.dnschanger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.AppLoaderCallbacks;
import app.ui.ClickDispatcher;
import app.ui.DialogCancelListener;
import app.ui.DialogClickListener;
import app.ui.DispatchReceiver;
import app.ui.DnsActivityClickListener;
import app.ui.DnsSpinnerAdapter;
import app.ui.PopupToast;
import app.ui.PreferenceObserver;
import app.ui.SpinnerSelectionListener;
import app.ui.VpnPermissionListener;

import ads.AdUtils;
import ads.BannerAdManager;
import ads.RewardedAdManager;

import billing.BaseActivity;
import billing.BillingManager;

import app.data.AppRepository;
import app.data.NotificationHelper;
import app.data.ProviderUris;
import app.data.UiUtils;
import app.data.VpnUtils;

import dns.ui.DnsRepository;

import model.DnsEntry;
import logging.ExceptionLogger;
import logging.Logger;
import tasks.ResultRunnable;
import com.android.billingclient.api.ProductDetails;

import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;
import dev.soldavo.android.dnschanger.vpn.XVpnService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * settings and appContext are inherited rather than declared here, and so are loadProducts and the
 * onProductsLoaded callback that this class overrides.
 */
public class DnsActivity extends BaseActivity {

    // Element ui
    public Spinner spinner;
    public LinearLayout dnsSpinnerLayout;
    public ScrollView scrollView;
    public EditText preferredDnsText;
    public EditText alternateDnsText;
    public LinearLayout customDnsLayout;
    public TextView customDns3rdText;
    /**
     * Together with the spinner layout and the custom DNS layout, this is disabled through
     * UiUtils.setEnabledLayout whenever setControlsEnabled(false) runs during a connect or
     * disconnect.
     */
    public LinearLayout selectAppsLayout;
    public TextView statusText;
    public TextView connectButton;
    /**
     * Made visible only by shouldShowAlwaysOnTip. onResume hides it again and stores
     * show_always_on_tip as false once always-on is found enabled.
     */
    public LinearLayout alwaysOnTipCardLayout;
    /**
     * Reset to unchecked each time the always-on card is shown.
     */
    public CheckBox alwaysOnTipNotShowCheck;
    public LinearLayout donateTipCardLayout;

    // Dialog
    public AlertDialog vpnPermissionDialog;
    /**
     * Created by startVpnConnection when always-on is enabled, and rebuilt only if it is null or
     * not showing, so repeated taps do not stack dialogs. onDestroy dismisses it.
     */
    public AlertDialog alwaysOnDialog;

    // Logic
    public static final int DEFAULT_FLAG = 0;
    public boolean tipShown;
    /**
     * Position in dnsList of the entry shown in the fields. updateSelectedDns writes it;
     * isSelectedDnsValid and clearCustomDns read it.
     */
    public int selectedDnsIndex;
    public DnsSpinnerAdapter dnsAdapter;
    /**
     * Guards dnsList and selectedDnsIndex. Locked methods call each other while holding it, for
     * example clearCustomDns calls updateDnsList, which calls getSelectedDnsIndex. This works
     * because Java monitors are reentrant.
     */
    public final Object lock = new Object();
    /**
     * Set while status 4 is displayed. When status 2 arrives with this still set, a connection
     * attempt has just ended, and updateVpnStatus checks whether the selected DNS is valid.
     */
    public volatile boolean connecting;
    /**
     * Picks the "reconnecting" text over "connecting" for status 4. It is cleared by statuses 1, 2
     * and 3 and by startVpnConnection.
     */
    public volatile boolean reconnecting;
    /**
     * Set to true before a stop request in startVpnConnection, and to the warn argument in
     * reconnectVpn.
     */
    public volatile boolean vpnStarting = false;
    public DnsActivity dnsActivity;
    /**
     * Created in onCreate. onActivityResult uses it to post the start runnable after 0 or 250 ms.
     */
    public Handler handler;
    /**
     * Holds the stored custom rows first, then the built-in providers in resource order.
     * updateDnsList replaces the whole list; it is never edited in place.
     */
    public ArrayList dnsList;
    /**
     * Registered on PREFERENCE_URI in onCreate. onDestroy unregisters it and sets it to null.
     */
    public PreferenceObserver dnsObserver = new PreferenceObserver(this, new Handler(), DEFAULT_FLAG);
    /**
     * Registered in onCreate for package added and removed broadcasts with the "package" data
     * scheme.
     */
    public DispatchReceiver packageReceiver = new DispatchReceiver(DEFAULT_FLAG, this);
    /**
     * Used with loader id 1, which onCreate restarts and onDestroy destroys.
     */
    public final AppLoaderCallbacks dnsLoaderCallbacks = new AppLoaderCallbacks(this, DEFAULT_FLAG);

    public BannerAdManager adManager;
    /**
     * Window for users who have not donated: 7 days is 604,800,000 ms.
     */
    public static final long SEVEN_DAYS_MILLIS = TimeUnit.DAYS.toMillis(7);
    /**
     * Window for users who have donated: 30 days is 2,592,000,000 ms.
     */
    public static final long THIRTY_DAYS_MILLIS = TimeUnit.DAYS.toMillis(30);
    public RewardedAdManager rewardedAdManager;
    public AppRepository appStore;
    public DnsRepository dnsStore;
    public NotificationHelper notificationHelper;

    // onCreate
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the product query. Its result arrives later in onProductsLoaded, which may
        // replace the default DNS config built below.
        loadProducts();
        setContentView(R.layout.activity_dns);
        dnsActivity = this;
        handler = new Handler();
        appStore = new AppRepository(appContext);
        dnsStore = new DnsRepository(appContext);
        notificationHelper = new NotificationHelper(appContext);

        // Init Tips
        if (!settings.isShowDonateTip2()) {
            int open_app_count = settings.getInt("open_app_count");
            // A negative stored count is clamped to 0 before the comparison and the increment.
            if (open_app_count < 0) {
                open_app_count = 0;
            }
            long tip_change_last_time = settings.getLong("tip_change_last_time");
            // With no stored start time, the current time is stored, so the waiting window begins
            // at this launch.
            if (tip_change_last_time <= 0) {
                tip_change_last_time = System.currentTimeMillis();
                settings.putValue("tip_change_last_time", Long.toString(tip_change_last_time));
            }
            long now = System.currentTimeMillis();
            String donated = settings.getString("purchased_donate");
            // Counts as donated only when the stored string parses to true. An empty value or any
            // other text counts as not donated.
            boolean bDonated = !TextUtils.isEmpty(donated) && Boolean.parseBoolean(donated);
            boolean showDonateTip = (bDonated ? ((now - tip_change_last_time) <= THIRTY_DAYS_MILLIS) : (((open_app_count <= 10) && ((now - tip_change_last_time) <= SEVEN_DAYS_MILLIS))));
            if (showDonateTip) {
                settings.putValue("open_app_count", Integer.toString(open_app_count + 1));
            } else {
                // first_launch true makes the tip cards below scroll the view to the top once.
                settings.putValue("first_launch", Boolean.toString(true));
                settings.putValue("show_donate_tip2", Boolean.toString(true));
                settings.setShowGuideTip(true);
                settings.putValue("open_app_count", Integer.toString(0));
                settings.putValue("tip_change_last_time", Long.toString(now));
            }
        }

        // Setup spinner
        spinner = findViewById(R.id.dns_spinner);
        // The spinner must be assigned before updateDnsList, which sets its adapter and selection.
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(DEFAULT_FLAG, this));
        // recreate is true because no adapter exists yet. The list is built from the stored
        // default config, with null passed as dnsConfig.
        updateDnsList(null, true);
        dnsSpinnerLayout = findViewById(R.id.dns_spinner_layout);
        dnsSpinnerLayout.setOnClickListener(new DnsActivityClickListener(this, 7));

        // scroll bar
        scrollView = findViewById(R.id.dns_main_scroll_view);

        // Preferred/Alternate Dns
        preferredDnsText = findViewById(R.id.preferred_dns_text);
        alternateDnsText = findViewById(R.id.alternate_dns_text);

        // Custom dns
        customDnsLayout = findViewById(R.id.custom_dns_layout);
        tipShown = false;
        customDnsLayout.setOnClickListener(new DnsActivityClickListener(this, 8));
        customDns3rdText = findViewById(R.id.custom_dns_3rd_tv);
        // The "3rd" label stays hidden once custom DNS is purchased or was used before it became
        // paid. onResume shows it again after clearing refunded rows.
        if (settings.isPurchasedCustomDns() || settings.isUsedCustomDnsBeforePaid()) {
            customDns3rdText.setVisibility(View.GONE);
        } else {
            customDns3rdText.setVisibility(View.VISIBLE);
        }

        // Select Apps
        selectAppsLayout = findViewById(R.id.select_apps_layout);
        selectAppsLayout.setOnClickListener(new DnsActivityClickListener(this, 9));

        // Status text
        statusText = findViewById(R.id.status_text);

        // Btn connect
        connectButton = findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(new DnsActivityClickListener(this, 10));

        // Tips Layout
        // guide-tip-card
        View guideTipCardLayout = findViewById(R.id.guide_tip_card_layout);
        // The card is shown, and the view scrolls to the top only while first_launch is empty or
        // true. first_launch is then stored as false. The donate block below does the same, so
        // when both cards show, only the first block scrolls.
        if (settings.isShowGuideTip()) {
            guideTipCardLayout.setVisibility(View.VISIBLE);
            String first_launch = settings.getString("first_launch");
            if (TextUtils.isEmpty(first_launch) || Boolean.parseBoolean(first_launch)) {
                UiUtils.scrollViewTo(scrollView, true, 0);
            }
            settings.putValue("first_launch", Boolean.toString(false));
        }
        View guideTipCardCloseBtn = findViewById(R.id.guide_tip_card_close_btn);
        // The close button's dispatcher is given the card view itself to act on.
        guideTipCardCloseBtn.setOnClickListener(new ClickDispatcher(this, DEFAULT_FLAG, guideTipCardLayout));
        guideTipCardLayout.setOnClickListener(new DnsActivityClickListener(this, 11));
        // always-on-tip-card
        alwaysOnTipCardLayout = findViewById(R.id.always_on_tip_card_layout);
        alwaysOnTipNotShowCheck = findViewById(R.id.always_on_tip_card_not_show_check);
        View alwaysOnTipCloseBtn = findViewById(R.id.always_on_tip_card_close_btn);
        alwaysOnTipCloseBtn.setOnClickListener(new DnsActivityClickListener(this, 0));
        alwaysOnTipCardLayout.setOnClickListener(new DnsActivityClickListener(this, 1));
        // donate-tip-card
        donateTipCardLayout = findViewById(R.id.donate_tip_card_layout);
        // Same pattern as the guide card: show the card, scroll only on first launch, then clear
        // first_launch.
        if (settings.isShowDonateTip2()) {
            donateTipCardLayout.setVisibility(View.VISIBLE);
            String first_launch = settings.getString("first_launch");
            if (TextUtils.isEmpty(first_launch) || Boolean.parseBoolean(first_launch)) {
                UiUtils.scrollViewTo(scrollView, true, 0);
            }
            settings.putValue("first_launch", Boolean.toString(false));
        }
        View donateTipCloseBtn = findViewById(R.id.donate_tip_card_close_btn);
        donateTipCloseBtn.setOnClickListener(new DnsActivityClickListener(this, 2));
        donateTipCardLayout.setOnClickListener(new DnsActivityClickListener(this, 3));

        // Bottom bar
        findViewById(R.id.btn_donate).setOnClickListener(new DnsActivityClickListener(this, 4));
        findViewById(R.id.btn_settings).setOnClickListener(new DnsActivityClickListener(this, 5));
        findViewById(R.id.btn_more_apps).setOnClickListener(new DnsActivityClickListener(this, 6));

        // Ads
        this.adManager = new BannerAdManager();
        // The result is passed to both the banner and the rewarded ad managers.
        boolean isActiveBuyer = AdUtils.checkHideAdsExpired(appContext, settings);
        boolean showAdsCard = settings.isShowAdsGuideTip();
        this.adManager.loadBanner(this, isActiveBuyer, showAdsCard);

        this.rewardedAdManager = new RewardedAdManager(this, showAdsCard);
        this.rewardedAdManager.loadRewardedAd(isActiveBuyer);

        // updateSelectedDns
        updateSelectedDns(-1, -1);
        // UI controls -> status
        updateVpnStatus(-1);

        getLoaderManager().restartLoader(1, null, dnsLoaderCallbacks);

        // Settings
        appContext.getContentResolver().registerContentObserver(ProviderUris.PREFERENCE_URI, true, dnsObserver);

        // PackageReceiver
        IntentFilter packageIntentFilter = new IntentFilter();
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageIntentFilter.addDataScheme("package");
        appContext.registerReceiver(packageReceiver, packageIntentFilter);

        // Notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                showAdsCard = false;
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }

        // showAdsCard
        if (showAdsCard) {
            PopupToast.ofResource(appContext, R.string.show_ads_card_description, Toast.LENGTH_LONG).showDelayed(250L);
            settings.setShowAdsGuideTip(false);
        }
    }

    @Override
    public final void onProductsLoaded(List productDetailsList) {
        Logger.info("DnsActivity:onProductsLoaded: list=" + productDetailsList.size());
        super.onProductsLoaded(productDetailsList);

        // Becomes non-null only when migrateDnsConfig actually changed the stored selected id.
        String newSelectedDns = null;
        // An empty product list leaves the stored config untouched. A non-empty list without the
        // DNS product resets it below.
        if (productDetailsList.size() > 0) {
            boolean validId = false;
            for (Object item : productDetailsList) {
                ProductDetails product = (ProductDetails) item;
                // Only the product whose id equals the first entry of BillingManager.UPDATE_DNS_IDS
                // carries a DNS config, in its description. The loop stops at that product.
                if (!BillingManager.UPDATE_DNS_IDS.get(0).equals(product.getProductId())) {
                    continue;
                }
                validId = true;
                String message = product.getDescription();
                message = message.replace("\n", "");
                String oldDefaultDns = settings.getString("updated_default_dns_config");
                // The description is compared with newlines stripped. An unchanged config skips
                // migration and the list rebuild.
                if (!message.equals(oldDefaultDns)) {
                    Logger.error("DnsActivity:onProductsLoaded: updated dnsConfig: " + message);
                    // Must run before the new config is stored, because it rebuilds the old
                    // entries from oldDefaultDns to find which slot holds the current selection.
                    newSelectedDns = migrateDnsConfig(oldDefaultDns, message);
                    settings.putValue("updated_default_dns_config", message);
                    updateDnsList(message, false);
                }
                break;
            }
            // The products loaded, but none carries a DNS config. Any stored config is dropped by
            // migrating to, storing and rebuilding from an empty config, which falls back to the
            // resource addresses for every provider.
            if (!validId) {
                String oldDefaultDns = settings.getString("updated_default_dns_config");
                if (!TextUtils.isEmpty(oldDefaultDns)) {
                    Logger.error("DnsActivity:onProductsLoaded: reset dnsConfig: " + oldDefaultDns);
                    newSelectedDns = migrateDnsConfig(oldDefaultDns, "");
                    settings.putValue("updated_default_dns_config", "");
                    updateDnsList("", false);
                }
            }
        }
        if (newSelectedDns != null) {
            Logger.error("DnsActivity:onProductsLoaded: selectedDns changed: " + newSelectedDns);
            // Status 3 makes updateSelectedDns reconnect with the new address when the VPN is
            // connected, suspended or connecting. When disconnected, it only refreshes the ongoing
            // notification.
            updateSelectedDns(-1, 3);
        }
    }

    // onDestroy
    @Override
    public final void onDestroy() {
        Logger.info("DnsActivity:onDestroy");
        getLoaderManager().destroyLoader(1);
        // Each registration is released once, and the field is set to null so these blocks do not
        // run a second time.
        if (dnsObserver != null) {
            getContentResolver().unregisterContentObserver(dnsObserver);
            dnsObserver = null;
        }
        if (packageReceiver != null) {
            appContext.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        // Dialogs still showing are dismissed so they do not outlive the activity's window.
        if (vpnPermissionDialog != null && vpnPermissionDialog.isShowing()) {
            vpnPermissionDialog.dismiss();
        }
        if (alwaysOnDialog != null && alwaysOnDialog.isShowing()) {
            alwaysOnDialog.dismiss();
        }
        if (this.adManager != null) {
            this.adManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("DnsActivity:onNewIntent");
        // Storing the new intent lets onResume, which runs after onNewIntent, see its action, such
        // as action_stop_vpn.
        setIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode and the grant results are not inspected. This only shows the ads-card toast
        // that onCreate held back during the notification permission request.
        if (settings.isShowAdsGuideTip()) {
            PopupToast.ofResource(appContext, R.string.show_ads_card_description, Toast.LENGTH_LONG).show();
            settings.setShowAdsGuideTip(false);
        }
    }

    // onRestoreInstanceState
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only logs. super is not called, so the screen shows what onCreate and onResume build
        // from settings.
        Logger.info("DnsActivity:onRestoreInstanceState");
    }

    // onResume
    @Override
    public final void onResume() {
        super.onResume();
        Logger.info("DnsActivity:onResume");
        // Checked on every resume because onCreate may have switched the donate tip on after the
        // card's initial state was set.
        if (settings.isShowDonateTip2()) {
            donateTipCardLayout.setVisibility(View.VISIBLE);
        } else {
            donateTipCardLayout.setVisibility(View.GONE);
        }
        // Redraws from the stored status, which may have changed while the activity was paused.
        updateVpnStatus(-1);
        int status = settings.getVpnStatus();
        // The boolean result is not needed; the method itself makes the card visible when its
        // conditions hold.
        shouldShowAlwaysOnTip(status);
        // A visible card is removed for good once always-on is on, by storing show_always_on_tip
        // as false.
        if (alwaysOnTipCardLayout.getVisibility() != View.GONE) {
            if (VpnUtils.isAlwaysOnEnabled(appContext)) {
                alwaysOnTipCardLayout.setVisibility(View.GONE);
                settings.putValue("show_always_on_tip", Boolean.toString(false));
            }
        }

        if (getIntent() != null) {
            String action = getIntent().getAction();
            if ("action_stop_vpn".equals(action)) {
                Logger.info("DnsActivity:handleStopIntent: action=" + action);
                // The action is cleared so a later resume with the same intent does not act again.
                getIntent().setAction("");
                // Reached only when not disconnected. startVpnConnection then stops the VPN, or
                // shows the always-on dialog when always-on is enabled.
                if (settings.getVpnStatus() != 2) {
                    Logger.info("DnsActivity:handleStopIntent: stopping service");
                    startVpnConnection();
                }
            }
        }
        // The option is turned off with a toast when it is enabled but its purchase is no longer
        // recorded.
        if (settings.isAutoApplyToNewApps()) {
            if (!settings.isPurchasedAutoApplyToNewApps()) {
                Logger.error("DnsActivity:onResume: AutoApplyToNewApps refunded");
                PopupToast.ofText(Toast.LENGTH_LONG, appContext, appContext.getResources().getString(R.string.purchase_seems_to_be_refunded)).showDelayed(250L);
                settings.setAutoApplyToNewApps(false);
            }
        }

        // Stored custom DNS rows without either the custom-DNS purchase or the used-before-paid flag
        // are treated as a refund, and those rows are deleted.
        if (!settings.isUsedCustomDnsBeforePaid() && dnsStore.getCount() > 0
                && !settings.isPurchasedCustomDns()) {
            Logger.error("DnsActivity:onResume: CustomDns refunded");
            PopupToast.ofText(Toast.LENGTH_LONG, appContext, appContext.getResources().getString(R.string.purchase_seems_to_be_refunded)).showDelayed(250L);
            // Reset Custom DNS data
            clearCustomDns();
            // The label is shown again because custom DNS now counts as not purchased.
            customDns3rdText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The card is wanted only while connected (status 1), when always-on can be detected but is
     * off, when show_always_on_tip is explicitly true, and when the user has not opted out. When
     * it is wanted, the card is shown and its checkbox reset; on resume and on each status change.
     */
    public final boolean shouldShowAlwaysOnTip(int status) {
        if (status == 1) {
            if (!VpnUtils.isAlwaysOnVpnSupported()) {
                return false;
            }
            if (VpnUtils.isAlwaysOnEnabled(appContext)) {
                return false;
            }
            // A missing value counts as false, so the tip appears only after show_always_on_tip
            // has been stored as true.
            String show = settings.getString("show_always_on_tip");
            if (TextUtils.isEmpty(show)) {
                return false;
            }
            if (!Boolean.parseBoolean(show)) {
                return false;
            }
            String notShow = settings.getString("not_show_always_on_tip");
            if (!TextUtils.isEmpty(notShow) && Boolean.parseBoolean(notShow)) {
                return false;
            }
            if (alwaysOnTipCardLayout != null) {
                alwaysOnTipCardLayout.setVisibility(View.VISIBLE);
                alwaysOnTipNotShowCheck.setChecked(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes every custom DNS row through the content resolver. When no row was deleted, it
     * returns without touching the list. Otherwise it rebuilds dnsList. Custom rows sit at the
     * front, so the old size minus the new size is the number of removed rows. Example: 3 custom
     * plus 10 built-in gives 13, and 10 after the delete. A selected index of 1 is below 13 − 10 =
     * 3, so the selection is re-resolved with status 2. Exceptions are logged and swallowed.
     */
    public final void clearCustomDns() {
        boolean changed;
        int index;
        int count;
        synchronized (lock) {
            try {
                int deleted = dnsStore.context.getContentResolver().delete(ProviderUris.CUSTOM_DNS_URI, null, null);
                changed = deleted > 0;
                if (!changed) {
                    return;
                }
                index = selectedDnsIndex;
                count = dnsList.size();
                // updateDnsList already moves the spinner to the stored id, or to position 0 when
                // that id is gone.
                updateDnsList(null, false);
                if (index < count - dnsList.size()) {
                    // Status 2 turns an active VPN off through startVpnConnection, or only
                    // refreshes the notification when the VPN is disconnected.
                    updateSelectedDns(-1, 2);
                }
            } catch (Exception e) {
                Logger.error("DnsActivity:clearCustomDns error : " + e);
            }
        }
    }

    /**
     * For each provider slot i, the entry from the config's default list is used only when that
     * list has exactly one entry per provider and the entry's preferredIp is valid IPv4. A blank
     * name takes the provider's resource name. Otherwise the resource name and address at i are
     * used. Example: 10 providers with a config of 9 entries puts all 10 slots on resource values.
     * dns_addresses is indexed in step with dns_providers.
     */
    public final void updateDnsList(String dnsConfig, boolean recreate) {
        synchronized (lock) {
            dnsList = new ArrayList();
            ArrayList dbList = dnsStore.getDnsList();
            dnsList.addAll(dbList);
            String[] dnsProviders = appContext.getResources().getStringArray(R.array.dns_providers);
            String[] dnsAddresses = appContext.getResources().getStringArray(R.array.dns_addresses);
            ArrayList defaultDnsList = settings.getDefaultDnsList(dnsConfig);
            for (int i = 0; i < dnsProviders.length; i++) {
                // Checked for each slot, so one invalid address falls back only in its own slot.
                if (defaultDnsList.size() == dnsProviders.length && VpnUtils.isValidIpv4Address(((DnsEntry) defaultDnsList.get(i)).preferredIp)) {
                    DnsEntry dns = (DnsEntry) defaultDnsList.get(i);
                    if (TextUtils.isEmpty(dns.name)) {
                        dns.name = dnsProviders[i];
                    }
                    Logger.debug("DnsActivity:updateDnsList: updated: " + dns.getId());
                    dnsList.add(dns);
                } else {
                    dnsList.add(new DnsEntry(dnsProviders[i], dnsAddresses[i]));
                }
            }
            // The existing adapter is refilled with change notification turned off, so clear and
            // addAll do not each trigger a redraw; the explicit notify redraws once. onCreate
            // passes recreate true to build a new adapter.
            if (!recreate && dnsAdapter != null) {
                dnsAdapter.setNotifyOnChange(false);
                dnsAdapter.clear();
                dnsAdapter.addAll(dnsList);
                dnsAdapter.notifyDataSetChanged();
            } else {
                dnsAdapter = new DnsSpinnerAdapter(this, appContext, dnsList);
                dnsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dnsAdapter);
            }
            // The spinner position is re-resolved from the stored id because rebuilding can shift
            // entries, for example when custom rows are removed from the front.
            spinner.setSelection(getSelectedDnsIndex());
        }
    }

    /**
     * Keeps the user on the same provider slot when the default config changes. It rebuilds each
     * built-in slot under the old config with the same fallback rules as updateDnsList. At the
     * slot whose id equals the stored selection, it builds the new config's entry for that slot.
     * If the id differs, it stores and returns the new id; otherwise it returns null. Example:
     * slot 2 had id X and the new config gives it id Y, so Y is stored and returned. A
     * custom-entry selection matches no slot and returns null.
     */
    public final String migrateDnsConfig(String oldDnsConfig, String newDnsConfig) {
        String selectedDnsAddresses = settings.getSelectedDnsId();
        // With no stored selection there is nothing to carry over.
        if (TextUtils.isEmpty(selectedDnsAddresses)) {
            return null;
        }
        String[] dnsProviders = appContext.getResources().getStringArray(R.array.dns_providers);
        String[] dnsAddresses = appContext.getResources().getStringArray(R.array.dns_addresses);
        ArrayList oldList = this.settings.getDefaultDnsList(oldDnsConfig);
        ArrayList newList = this.settings.getDefaultDnsList(newDnsConfig);
        int j;
        for (j = 0; j < dnsProviders.length; j++) {
            DnsEntry oldDnsEntry;
            if (oldList.size() == dnsProviders.length && VpnUtils.isValidIpv4Address(((DnsEntry) oldList.get(j)).preferredIp)) {
                oldDnsEntry = (DnsEntry) oldList.get(j);
                if (TextUtils.isEmpty(oldDnsEntry.name)) {
                    oldDnsEntry.name = dnsProviders[j];
                }
            } else {
                oldDnsEntry = new DnsEntry(dnsProviders[j], dnsAddresses[j]);
            }
            if (oldDnsEntry.getId().equals(selectedDnsAddresses)) {
                DnsEntry newDnsEntry;
                if (newList.size() == dnsProviders.length && VpnUtils.isValidIpv4Address(((DnsEntry) newList.get(j)).preferredIp)) {
                    newDnsEntry = (DnsEntry) newList.get(j);
                    if (TextUtils.isEmpty(newDnsEntry.name)) {
                        newDnsEntry.name = dnsProviders[j];
                    }
                } else {
                    newDnsEntry = new DnsEntry(dnsProviders[j], dnsAddresses[j]);
                }
                String newDnsAddresses = newDnsEntry.getId();
                if (!newDnsAddresses.equals(selectedDnsAddresses)) {
                    this.settings.setSelectedDnsId(newDnsAddresses);
                    return newDnsAddresses;
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 only before dnsList is built. With no stored id, it stores the first entry's id
     * and returns 0. A stored id that matches no entry also gives 0, but the stored id is left
     * unchanged. An empty list gives 0.
     */
    public final int getSelectedDnsIndex() {
        synchronized (lock) {
            if (dnsList != null) {
                String defaultDns = settings.getSelectedDnsId();
                if (TextUtils.isEmpty(defaultDns)) {
                    if (dnsList.size() > 0) {
                        settings.setSelectedDnsId(((DnsEntry) dnsList.get(0)).getId());
                    }
                } else {
                    for (int i = 0; i < dnsList.size(); i++) {
                        DnsEntry dns = (DnsEntry) dnsList.get(i);
                        if (defaultDns.equals(dns.getId())) {
                            return i;
                        }
                    }
                }
                return 0;
            }
        }
        return -1;
    }

    /**
     * A missing list or an out-of-range index throws inside the try; the exception is logged and
     * counts as invalid.
     */
    public final boolean isSelectedDnsValid() {
        synchronized (lock) {
            try {
                DnsEntry oldDns = (DnsEntry) dnsList.get(selectedDnsIndex);
                return VpnUtils.isValidIpv4Address(oldDns.preferredIp);
            } catch (Exception e) {
                Logger.error("DnsActivity:isValidSelectedDns: " + e);
                return false;
            }
        }
    }

    /**
     * The DNS text fields are not included here; updateVpnStatus and updateSelectedDns always keep
     * them disabled.
     */
    public final void setControlsEnabled(boolean enabled) {
        connectButton.setEnabled(enabled);
        spinner.setEnabled(enabled);
        UiUtils.setEnabledLayout(dnsSpinnerLayout, enabled);
        UiUtils.setEnabledLayout(customDnsLayout, enabled);
        UiUtils.setEnabledLayout(selectAppsLayout, enabled);
    }

    /**
     * Re-enables the controls. If the stored status is already 2, this redraws it; otherwise this
     * only writes 2 to settings and does no redraw itself.
     */
    public final void resetVpnStatus() {
        setControlsEnabled(true);
        int status = settings.getVpnStatus();
        if (status == 2) {
            updateVpnStatus(status);
        } else {
            settings.setVpnStatus(2);
        }
    }

    /**
     * Index ≥ 0 is a new pick: the entry's id is stored, and status is forced to 3 when that id
     * differs from the stored one or none was stored. Index -1 re-resolves the entry from the
     * stored id. Example: the VPN is connected and the user picks another entry, so status becomes
     * 3, the screen shows "reconnecting", and reconnectVpn(false) runs. Picking the same entry
     * with status -1 only refills the fields.
     */
    public final void updateSelectedDns(int newDnsIndex, int status) {
        DnsEntry dnsEntry;
        synchronized (lock) {
            if (newDnsIndex >= 0) {
                selectedDnsIndex = newDnsIndex;
                dnsEntry = ((DnsEntry) dnsList.get(newDnsIndex));
                String oldDns = settings.getSelectedDnsId();
                String newDns = dnsEntry.getId();
                settings.setSelectedDnsId(newDns);
                status = (oldDns == null || !(oldDns.equals(newDns)) ? 3 : status);
            } else {
                selectedDnsIndex = getSelectedDnsIndex();
                dnsEntry = ((DnsEntry) dnsList.get(selectedDnsIndex));
            }
            // Status -1 means no VPN action. The cases below act on the stored VPN state:
            // connected, suspended or connecting, versus disconnected.
            if (status != -1) {
                int vpn = settings.getVpnStatus();
                Logger.info("DnsActivity:updateSelectedDns: new_dns=" + selectedDnsIndex + ", vpn=" + vpn);
                switch (vpn) {
                    case 1:
                    case 3:
                    case 4: {
                        switch (status) {
                            case 1:
                                reconnecting = true;
                                updateVpnStatus(4);
                                reconnectVpn(false);
                                break;
                            case 2:
                                // The VPN is not disconnected here, so startVpnConnection stops
                                // it, or shows the always-on dialog when always-on is enabled.
                                startVpnConnection();
                                break;
                            case 3:
                                reconnecting = true;
                                updateVpnStatus(4);
                                reconnectVpn(false);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 2: {
                        switch (status) {
                            case 1:
                            case 2:
                            case 3: {
                                // Refresh the notification only while notification id 2 is shown
                                boolean activeNotification = true;
                                // getActiveNotifications needs API 23, so older versions, and any
                                // exception, assume the notification is showing and refresh it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    try {
                                        StatusBarNotification[] notifications = notificationHelper.notificationManager.getActiveNotifications();
                                        activeNotification = false;
                                        for (StatusBarNotification notification : notifications) {
                                            if (2 == notification.getId()) {
                                                activeNotification = true;
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        activeNotification = true;
                                        ExceptionLogger.logError(new StringBuilder(), NotificationHelper.LOG_TAG, "isActiveNotification: ", e);
                                    }
                                }
                                if (activeNotification) {
                                    notificationHelper.showOngoingNotification(getApplicationContext(), appStore, settings, -1L);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // show ui
            preferredDnsText.setText(dnsEntry.preferredIp);
            preferredDnsText.setSelection(preferredDnsText.getText().length());
            alternateDnsText.setText(dnsEntry.alternateIp);
            alternateDnsText.setSelection(alternateDnsText.getText().length());

            // Activated marks an address that is not valid IPv4, so the field's look shows the
            // invalid state.
            if (VpnUtils.isValidIpv4Address(dnsEntry.preferredIp)) {
                preferredDnsText.setActivated(false);
            } else {
                preferredDnsText.setActivated(true);
            }
            if (VpnUtils.isValidIpv4Address(dnsEntry.alternateIp)) {
                alternateDnsText.setActivated(false);
            } else {
                alternateDnsText.setActivated(true);
            }

            settings.getVpnStatus();
            preferredDnsText.clearFocus();
            alternateDnsText.clearFocus();
            // The fields only display addresses; they stay disabled and the soft keyboard stays
            // hidden.
            preferredDnsText.setEnabled(false);
            alternateDnsText.setEnabled(false);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Acts as a toggle on the stored status. When disconnected, it connects through
     * reconnectVpn(true). Otherwise it stops the VPN: it disables the controls, shows status 5 and
     * sends the stop request. When always-on is supported and enabled, it shows the always-on
     * dialog instead of stopping. reconnecting is cleared so a start from here shows "connecting".
     */
    public final void startVpnConnection() {
        reconnecting = false;
        int vpn = settings.getVpnStatus();
        if (vpn == 2) {
            reconnectVpn(true);
        } else {
            if (VpnUtils.isAlwaysOnVpnSupported() && VpnUtils.isAlwaysOnEnabled(appContext)) {
                if (alwaysOnDialog == null || !alwaysOnDialog.isShowing()) {
                    alwaysOnDialog = UiUtils.createAlwaysOnDialog(dnsActivity, false);
                    alwaysOnDialog.show();
                    UiUtils.setDialogOnBottom(alwaysOnDialog);
                }
            } else {
                vpnStarting = true;
                setControlsEnabled(false);
                updateVpnStatus(5);
                XVpnService.sendStopVpn(appContext);
            }
        }
    }

    /**
     * A positive status only overrides what is drawn; it is not written to settings. Zero or a
     * negative status reads the stored value. Any value outside 1 to 5 matches no case, but the
     * DNS fields are still reset. Nothing is drawn before the button and status views are bound.
     */
    public final void updateVpnStatus(int status) {
        boolean disconnected = false;
        if (connectButton != null && statusText != null) {
            int vpn;
            if (status > 0) {
                vpn = status;
            } else {
                vpn = settings.getVpnStatus();
            }
            switch (vpn) {
                case 1:
                    connecting = false;
                    reconnecting = false;
                    setControlsEnabled(true);
                    connectButton.setActivated(true);
                    statusText.setActivated(true);
                    connectButton.setText(R.string.turn_off);
                    statusText.setText(R.string.connected);
                    break;
                case 3:
                    connecting = false;
                    reconnecting = false;
                    setControlsEnabled(true);
                    connectButton.setActivated(true);
                    statusText.setActivated(true);
                    connectButton.setText(R.string.turn_off);
                    statusText.setText(R.string.suspended);
                    break;
                // Without reconnecting, the button turns inactive because a fresh connect is under
                // way. With it, the button stays active because the old session is being replaced.
                case 4:
                    connecting = true;
                    setControlsEnabled(false);
                    statusText.setActivated(false);
                    if (reconnecting) {
                        connectButton.setActivated(true);
                        statusText.setText(R.string.reconnecting);
                    } else {
                        connectButton.setActivated(false);
                        statusText.setText(R.string.connecting);
                    }
                    break;
                case 5:
                    setControlsEnabled(false);
                    connectButton.setActivated(true);
                    statusText.setActivated(true);
                    statusText.setText(R.string.disconnecting);
                    break;
                case 2:
                    disconnected = true;
                    reconnecting = false;
                    setControlsEnabled(true);
                    connectButton.setActivated(false);
                    statusText.setActivated(false);
                    connectButton.setText(R.string.turn_on);
                    statusText.setText(R.string.disconnected);
                    // A connection attempt just ended disconnected. An invalid selected DNS is
                    // flagged, and the preferred field takes focus with the keyboard requested.
                    // This runs once, because connecting is cleared first.
                    if (connecting) {
                        connecting = false;
                        if (isSelectedDnsValid()) {
                            preferredDnsText.setActivated(false);
                        } else {
                            preferredDnsText.setActivated(true);
                            boolean requestedFocus = preferredDnsText.requestFocus();
                            if (requestedFocus) {
                                InputMethodManager keyboard = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                keyboard.showSoftInput(preferredDnsText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            Logger.info("DnsActivity:updateVpnStatus: " + status + "," + vpn + ", " + disconnected);

            preferredDnsText.clearFocus();
            alternateDnsText.clearFocus();
            preferredDnsText.setEnabled(false);
            alternateDnsText.setEnabled(false);
        } else {
            Logger.error("DnsActivity:updateVpnStatus: null");
        }
    }

    /*
     * Request to VpnService
     * */

    public final void reconnectVpn(boolean warn) {
        // warn is true for a fresh connect from startVpnConnection and false for a reconnect after
        // a DNS change. Controls stay disabled until a status update or resetVpnStatus enables
        // them.
        vpnStarting = warn;
        setControlsEnabled(false);
        // Returns either an Integer code or an Intent that asks for user permission. Code 3
        // (always-on mode) and code 4 (exception) reset the state. Code 1 (already permitted) goes
        // straight to the request-100 success path with an empty Intent, so no switch_delay is set
        // and the start runs with 0 ms delay.
        Object prepareResult = XVpnService.prepareVpn(appContext);
        if (prepareResult instanceof Integer) {
            int ret = (Integer) prepareResult;
            if (ret == 3) {
                Logger.error("DnsActivity:unavailable in always-on mode");
                resetVpnStatus();
            } else {
                if (ret == 4) {
                    Logger.error("DnsActivity:reconnectVpn: failed with exception");
                    resetVpnStatus();
                } else {
                    if (ret == 1) {
                        Logger.info("DnsActivity:already got user permission");
                        onActivityResult(100, Activity.RESULT_OK, new Intent());
                    }
                }
            }
        } else {
            if (prepareResult instanceof Intent) {
                Logger.info("DnsActivity:request user permission: " + prepareResult);
                Intent intent = (Intent) prepareResult;
                // Only one permission dialog at a time. Its OK listener receives the system
                // Intent, and Cancel and back-cancel go to the listeners built with this activity.
                if ((vpnPermissionDialog == null) || (!vpnPermissionDialog.isShowing())) {
                    vpnPermissionDialog = new AlertDialog.Builder(appContext)
                            .setTitle(appContext.getString(R.string.vpn_connection_request))
                            .setCancelable(false)
                            .setMessage(appContext.getString(R.string.request_vpn_permission_dialog_message))
                            .setOnCancelListener(new DialogCancelListener(DEFAULT_FLAG, this))
                            .setPositiveButton(this.appContext.getResources().getString(R.string.ok), new VpnPermissionListener(this, intent, DEFAULT_FLAG))
                            .setNegativeButton(this.appContext.getResources().getString(R.string.cancel), new DialogClickListener(this, DEFAULT_FLAG))
                            .create();
                    vpnPermissionDialog.show();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 100 is the VPN permission step, reached from the system dialog or called
        // directly by reconnectVpn. Request 101 is the return from CustomDnsActivity.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    updateVpnStatus(4);
                    // An invalid selected address aborts the start. A VPN that is connected,
                    // suspended or connecting is stopped, and 2 is stored; any other stored status
                    // is written back unchanged.
                    if (!isSelectedDnsValid()) {
                        PopupToast.ofText(Toast.LENGTH_SHORT, appContext, getResources().getString(R.string.please_enter_valid_dns)).show();
                        setControlsEnabled(true);
                        int status = settings.getVpnStatus();
                        if (status == 1 || status == 3 || status == 4) {
                            XVpnService.sendStopVpn(appContext);
                            status = 2;
                        }
                        settings.setVpnStatus(status);
                        return;
                    }
                    boolean delay = false;
                    // switch_delay true delays the start by 250 ms; otherwise it is posted with no
                    // delay.
                    if (intent != null && intent.getBooleanExtra("switch_delay", false)) {
                        delay = true;
                    }
                    Logger.info("DnsActivity:onActivityResult: sendStartVpn: delay=" + delay);
                    handler.postDelayed(new ResultRunnable(4, this), delay ? 250 : 0);
                    return;
                } else {
                    boolean hideToast = false;
                    // The toast is suppressed only when the result Intent carries show_toast
                    // false; a null Intent still shows it.
                    if (intent != null && !intent.getBooleanExtra("show_toast", true)) {
                        hideToast = true;
                    }
                    if (!hideToast) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            // On Android 7 and later, when always-on support is not detected, the
                            // toast asks the user to check the always-on setting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (!VpnUtils.isAlwaysOnVpnSupported()) {
                                    PopupToast.ofResource(appContext, R.string.can_not_prepare_vpn_ask_to_check_always_on, Toast.LENGTH_LONG).show();
                                } else {
                                    PopupToast.ofResource(appContext, R.string.can_not_prepare_vpn, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                PopupToast.ofResource(appContext, R.string.can_not_prepare_vpn, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            PopupToast.ofResource(appContext, R.string.can_not_prepare_vpn, Toast.LENGTH_SHORT).show();
                        }
                    }
                    resetVpnStatus();
                    return;
                }
            case 101:
                // Without an Intent, or without the extra, the change type stays -1, so the list
                // and fields refresh with no VPN action.
                int selectedDnsChangeType = -1;
                if (intent != null) {
                    selectedDnsChangeType = intent.getIntExtra("selected_dns_change_type", -1);
                }
                // The list is rebuilt before re-resolving the selection, because the custom screen
                // may have added or removed the selected entry.
                updateDnsList(null, false);
                updateSelectedDns(-1, selectedDnsChangeType);
                return;
            default:
                break;
        }
    }

    public static void startCustomDnsActivity(DnsActivity activity) {
        try {
            // Request code 101 routes the result to the matching case in onActivityResult.
            activity.startActivityForResult(new Intent(activity.appContext, CustomDnsActivity.class), 101);
            // The transition call has its own try, so a failure there is only logged and does not
            // show the start-failed toast.
            try {
                activity.overridePendingTransition(0, 0);
            } catch (Exception e) {
                Logger.error("DnsActivity:CustomDnsActivity.overridePendingTransition: " + e);
            }
        } catch (Exception e) {
            PopupToast.ofText(Toast.LENGTH_SHORT, activity.appContext, activity.getResources().getString(R.string.error_occurred_please_try_again)).show();
            Logger.error("DnsActivity:CustomDnsActivity.start failed: " + e);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The banner is reloaded only when the orientation differs from the one the ad manager
        // recorded and a banner had loaded. The second argument comes from settings.isShowAds, and
        // the ads-card flag is false.
        if (this.adManager != null) {
            if (this.adManager.orientation != newConfig.orientation) {
                Logger.info("DnsActivity:onConfigurationChanged");
                if (this.adManager.loaded) {
                    this.adManager.loadBanner(this, settings.isShowAds(), false);
                }
            }
        }
    }
}
