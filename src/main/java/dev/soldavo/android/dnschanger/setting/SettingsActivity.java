/*
 * Runs the settings screen with rows for always-on VPN mode, auto-applying to new apps, ads and an
 * about page. onCreate loads products, binds each row to SettingsClickListener with its own action
 * code, sets the initial switch states, loads the banner and registers a preference observer.
 * onActivityResult handles request code 100 by showing the always-on prompt on success or a
 * warning on cancel. onResume resyncs the always-on switch with the system state, and onDestroy
 * unregisters the observer, dismisses any open dialogs and destroys the banner before calling
 * super.
 */
package dev.soldavo.android.dnschanger.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.PopupToast;
import app.ui.PreferenceObserver;

import dev.soldavo.android.dnschanger.R;

import ads.AdUtils;
import ads.AdsListener;
import ads.BannerAdManager;

import billing.BaseActivity;

import app.data.ProviderUris;
import app.data.VpnUtils;
import app.data.UiUtils;

import settings.SettingsClickListener;

import logging.Logger;

public class SettingsActivity extends BaseActivity implements AdsListener {

	public static final int DEFAULT_FLAG = 0;

	public BannerAdManager adsManager;
	/**
	 * Each of these dialogs is dismissed in onDestroy if it is still showing.
	 */
	public AlertDialog confirmDialog;
    public AlertDialog vpnPromptDialog;
    public AlertDialog dialog;

	public Switch alwaysOnSwitch;
	public Switch autoApplySwitch;
	public TextView autoApplyHintView;
	public Switch showAdsSwitch;

	// preferences content observer
	public PreferenceObserver contentObserver = new PreferenceObserver(this, new Handler(), 2);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.print("SettingsActivity: onActivityResult:" + requestCode + ", " + resultCode + ", " + (intent == null));
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only request code 100 is handled here; other results go only to super.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
                // Start prompt dialog to get always-on setting for successful connection.
                boolean currentSetting = !VpnUtils.isAlwaysOnEnabled(context);

                // currentSetting is the negation of the system's always-on state and is passed to
                // createAlwaysOnDialog. The guard keeps a second prompt from opening over one
                // already showing.
                if (vpnPromptDialog == null || !vpnPromptDialog.isShowing()) {
                    vpnPromptDialog = UiUtils.createAlwaysOnDialog(this, currentSetting);
                    vpnPromptDialog.show();
                }
                
            } else if (resultCode == RESULT_CANCELED) {
            	// warn when always-on VPN can not be checked
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !VpnUtils.isAlwaysOnVpnSupported()) {
            		// The warning appears only on API 24 and above, and only when always-on VPN is
            		// reported unsupported.
            		PopupToast.ofResource(context, R.string.can_not_prepare_vpn_ask_to_check_always_on, Toast.LENGTH_LONG).show();
            	}
            }
		}

	}



    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Same rule as the list screen: reload only on a real orientation change, and only if a
		// banner had already loaded.
		if(null != adsManager
            && adsManager.orientation != newConfig.orientation){
            Logger.log("SettingsActivity: onConfigurationChanged");
        	
			if(adsManager.loaded) {
				adsManager.loadBanner(this, appSettings.isShowAds(), false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadProducts();
		setContentView(R.layout.activity_settings);
		Logger.log("SettingsActivity: onCreate");

        findViewById(R.id.action_bar_back_btn_layout).setOnClickListener(new SettingsClickListener(this, 0));

		alwaysOnSwitch = findViewById(R.id.always_on_mode_switch);
        View aloLayout = findViewById(R.id.always_on_mode_layout);
		aloLayout.setOnClickListener(new SettingsClickListener(this, 1));

        // The switch alone is hidden on unsupported devices, while the row itself is shown by SDK
        // level below, so on API 24+ the row can stay visible without its switch.
        if(!VpnUtils.isAlwaysOnVpnSupported()){
        	alwaysOnSwitch.setVisibility(View.GONE);
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        	aloLayout.setVisibility(View.VISIBLE);
        	findViewById(R.id.always_on_mode_divider).setVisibility(View.VISIBLE);
        } else {
        	aloLayout.setVisibility(View.GONE);
        	findViewById(R.id.always_on_mode_divider).setVisibility(View.GONE);
        }

		autoApplySwitch = findViewById(R.id.auto_apply_to_new_apps_switch);
		autoApplyHintView = findViewById(R.id.auto_apply_to_new_apps_3rd_tv);
		autoApplySwitch.setChecked(appSettings.isAutoApplyToNewApps());
		// The extra hint row stays visible until the auto-apply purchase is recorded.
		if(appSettings.isPurchasedAutoApplyToNewApps()){
			autoApplyHintView.setVisibility(View.GONE);
		} else {
			autoApplyHintView.setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.auto_apply_to_new_apps_layout).setOnClickListener(new SettingsClickListener(this, 2));

		findViewById(R.id.about_layout).setOnClickListener(new SettingsClickListener(this, 3));

        // Advertisement
        showAdsSwitch = findViewById(R.id.show_ads_switch);
		findViewById(R.id.show_ads_layout).setOnClickListener(new SettingsClickListener(this, 4));

        adsManager = new BannerAdManager();
        // The same flag drives both the switch's initial state and whether the banner loads.
        boolean showAds = AdUtils.checkHideAdsExpired(context, appSettings);
        showAdsSwitch.setChecked(showAds);
		adsManager.loadBanner(this, showAds, false);
		
		// Cleared right after the toast, so the tip shows only once.
		if(appSettings.isShowAdsGuideTip()) {
			PopupToast.ofResource(context, R.string.show_ads_card_description, Toast.LENGTH_LONG).show();
			appSettings.setShowAdsGuideTip(false);
		}

        // register to observe on data changed
        context.getContentResolver().registerContentObserver(ProviderUris.PREFERENCE_URI,true,this.contentObserver);
	}

	@Override
	public void onDestroy() {
        // All cleanup runs before super.onDestroy, while the dialogs and content resolver are
        // still reachable.
        Logger.log("SettingsActivity: onDestroy");
        // unregister data change observer
		if(null != contentObserver){
        	getContentResolver().unregisterContentObserver(contentObserver);
        	contentObserver = null;
		}
        
        if (null != dialog && dialog.isShowing()) {
        	dialog.dismiss();
        }
        
        if (null != vpnPromptDialog && vpnPromptDialog.isShowing()) {
        	vpnPromptDialog.dismiss();
        }
        
		if (null != confirmDialog && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		
		if(adsManager != null) {
			adsManager.destroy();
		}
        
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item closes the screen; other items go to the superclass.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		Logger.log("SettingsActivity: onResume");
		// Refreshed on every resume so the switch matches the system setting, which can change
		// while this screen is in the background; unsupported devices skip this because their
		// switch is hidden.
		if(VpnUtils.isAlwaysOnVpnSupported()) {
			if(VpnUtils.isAlwaysOnEnabled(this)){
				alwaysOnSwitch.setChecked(true);
			} else {
				alwaysOnSwitch.setChecked(false);
			}
		}
		super.onResume();
	}

}
