/*
 * Runs the main screen that lists apps, lets the user filter, sort and search them, and starts a
 * VPN reconnect. Loader id 1 loads the list and loader id 2 searches it; applyViewState shows the
 * loading state for either. handleMessage receives loaded results on the main handler (what == 1),
 * installs an adapter if none is set, then hands the list to ListRefreshTask or AppListUpdateTask
 * after 150 ms. Two content observers and a package broadcast receiver are registered in onCreate
 * and removed in onDestroy. A billing connection is rebuilt on every resume and ended on every
 * pause, and reconnectVpn sends granted permission through onActivityResult with request code 100.
 */
package dev.soldavo.android.dnschanger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.PopupToast;
import app.ui.SearchAppListTask;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.AppListAdapter;
import app.ui.AppListUpdateTask;
import app.ui.AppLoaderCallbacks;
import app.ui.BillingListener;
import app.ui.DialogCancelListener;
import app.ui.DialogClickListener;
import app.ui.DispatchReceiver;
import app.ui.ListRefreshTask;
import app.ui.MainActivityTask;
import app.ui.MainClickListener;
import app.ui.NoPredictiveAnimationsLayoutManager;
import app.ui.SearchCloseListener;
import app.ui.SearchQueryListener;
import app.ui.SettingsObserver;
import app.ui.VpnPermissionListener;

import dev.soldavo.android.dnschanger.vpn.XVpnService;

import app.availability.ServiceHub;

import ads.AdUtils;
import ads.BannerAdManager;

import billing.BillingManager;

import app.data.AppRepository;
import app.data.NotificationHelper;
import app.data.ProviderUris;
import app.data.SettingsRepository;
import app.data.UiUtils;
import app.data.VpnUtils;

import handlers.PurchasesUpdatedLogger;

import logging.ExceptionLogger;
import logging.Logger;

import java.util.ArrayList;
import java.util.Locale;

import billing.BaseActivity;

public class MainActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Set to 0 in the static block; 0 is also the "all apps" value that selectShowOption stores
	 * and refreshSortMenu reads.
	 */
	public static final int DEFAULT_OPTION;

	/**
	 * No menu item is assigned in this class, so refreshSortMenu null-checks each one before it
	 * touches it.
	 */
	public MenuItem showAllMenuItem;
	public MenuItem showRecentMenuItem;
	public MenuItem showSystemMenuItem;
	public MenuItem showLaunchableMenuItem;

	public MenuItem sortByNameMenuItem;
	public MenuItem sortByUidMenuItem;
	public MenuItem showOnTopMenuItem;

	/**
	 * Built in onCreate with this activity as its callback, so its messages arrive in
	 * handleMessage; onDestroy drops any pending what == 1 messages.
	 */
	public Handler handler;
	public MainActivity activityContext;
	/**
	 * Copied from settings each time refreshSortMenu runs; it holds one of the show option values
	 * 0, 1, 3 or 4 that selectShowOption stores.
	 */
	public volatile int showOption;
	public SettingsRepository settings;

	public View appBarLayout;
	public LinearLayout searchViewLayout;
	public View recentAppsTextLayout;
	public SearchView searchView;
	public TextView noItemTextView;
	public LinearLayout noItemsLayout;
	public RecyclerView appsListView;
	public TextView listHeaderTextView;
	public LinearLayout donateTipCardLayout;
	public LinearLayout menuOptionLayout;
	public LinearLayout menuSearchLayout;
	public LinearLayout menuDonateLayout;

	public AlertDialog vpnPermissionDialog;
	public BillingManager billingHelper;
	public BannerAdManager bannerAdManager;
	public ProgressDialog progressDialog;
	public SwipeRefreshLayout swipeRefreshLayout;
	public NoPredictiveAnimationsLayoutManager layoutManager;
	public AppListAdapter appListAdapter;
	public AppRepository recentAppsStore;
	public NotificationHelper notificationHelper;
	/**
	 * Set when onCreate restores a saved search query; while true, handleMessage runs the search
	 * instead of showing the freshly loaded list.
	 */
	public volatile boolean searchPending;
	/**
	 * The two observers differ only in their last argument; onCreate registers this one for
	 * PREFERENCE_URI and the next for APPS_URI, and onDestroy nulls both after unregistering.
	 */
	public SettingsObserver appListObserver = new SettingsObserver(this, new Handler(), 0);
	public SettingsObserver recentAppsObserver = new SettingsObserver(this, new Handler(), 1);
	/**
	 * Registered in onCreate for package added and removed broadcasts, then unregistered and
	 * nulled in onDestroy.
	 */
	public DispatchReceiver packageChangeReceiver = new DispatchReceiver(1, this);

	/**
	 * Passed to restartLoader for loader id 1 by updateAppList.
	 */
	public final AppLoaderCallbacks appListLoaderCallbacks = new AppLoaderCallbacks(this, 1);

	static {
		DEFAULT_OPTION = 0;
	}

	/**
	 * Shows the loading state when a loader starts: id 1 loads the app list, id 2 searches it.
	 */
	public static void applyViewState(MainActivity activity, int loaderId, Bundle bundle) {
		// Without a bundle, loader 1 is treated as a silent update, so neither the progress dialog
		// nor the swipe spinner appears.
		if (loaderId == 1) {
			boolean isOnCreate;
			boolean isSilentUpdate;
			boolean isShowProgressDialog;
			if (bundle != null) {
				isOnCreate = bundle.getBoolean("is_on_create");
				isSilentUpdate = bundle.getBoolean("is_silent_update");
				isShowProgressDialog = bundle.getBoolean("is_show_progress_dialog");
			} else {
				isOnCreate = false;
				isShowProgressDialog = false;
				isSilentUpdate = true;
			}
			activity.swipeRefreshLayout.setVisibility(View.VISIBLE);
			activity.noItemsLayout.setVisibility(View.GONE);
			// Only the first load hides the list; later reloads keep the old rows on screen,
			// disabled, until the update finishes.
			if (isOnCreate)
				activity.appsListView.setVisibility(View.INVISIBLE);
			activity.appsListView.setEnabled(false);
			UiUtils.setEnabledLayout(activity.menuSearchLayout, false);
			UiUtils.setEnabledLayout(activity.menuOptionLayout, false);
			// The dialog wins over the swipe spinner and is reused if it already exists;
			// updateAppList sets this flag from isReloadAppList, which onCreate turns on after a
			// locale change.
			if (isShowProgressDialog) {
				activity.swipeRefreshLayout.setRefreshing(false);
				if (activity.progressDialog == null) {
					activity.progressDialog = new ProgressDialog(activity.activityContext);
					activity.progressDialog.setCancelable(false);
					activity.progressDialog.setMessage(activity.activityContext.getString(R.string.loading_apps));
				}
				if (!activity.progressDialog.isShowing())
					activity.progressDialog.show();
			} else if (!isSilentUpdate) {
				// The is_silent_update key holds updateAppList's isUserAction argument, so the
				// spinner shows only for loads that are not user actions.
				activity.swipeRefreshLayout.setRefreshing(true);
			}
		} else if (loaderId == 2) {
			String query;
			boolean invisible;
			if (bundle != null) {
				query = bundle.getString("search_query");
				invisible = bundle.getBoolean("invisible");
			} else {
				query = null;
				invisible = false;
			}
			activity.swipeRefreshLayout.setVisibility(View.VISIBLE);
			activity.noItemsLayout.setVisibility(View.GONE);
			// An empty query shows the recent apps, with the spinner only for an invisible search
			// over more than 5 of them; with invisible true, 6 recent apps turn it on and 5 do
			// not.
			if (TextUtils.isEmpty(query)) {
				if (invisible && activity.recentAppsStore.countRecentApps() > 5)
					activity.swipeRefreshLayout.setRefreshing(true);
				LinearLayoutManager manager = activity.layoutManager;
				if (manager != null)
					manager.setReverseLayout(false);
				activity.recentAppsTextLayout.setVisibility(View.VISIBLE);
				return;
			}
			// A real query reverses the layout so results stack from the bottom, and it hides the
			// recent apps header.
			LinearLayoutManager manager = activity.layoutManager;
			if (manager != null)
				manager.setReverseLayout(true);
			activity.recentAppsTextLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_main);
		Logger.log("MainActivity: onCreate");

		activityContext = this;
		handler = new Handler(this);
		recentAppsStore = new AppRepository(activityContext);
		settings = new SettingsRepository(activityContext);
		notificationHelper = new NotificationHelper(activityContext);

		// The stored locale is compared with the current default; on a mismatch the new locale is
		// saved and a reload is flagged, so the next load shows the progress dialog.
		String prefLocale = settings.getString("default_locale");
		if (!Locale.getDefault().toString().equals(prefLocale)) {
			Logger.log("MainActivity: onCreate: locale changed");
			settings.putValue("default_locale", Locale.getDefault().toString());
			settings.setReloadAppList(true);
		}

		appsListView = findViewById(R.id.apps_list_view);
		// initAppList uses appsListView, so it must run after that view is looked up.
		initAppList();

		listHeaderTextView = findViewById(R.id.apps_list_header_tv);
		appBarLayout = findViewById(R.id.app_bar_layout);

		swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_progress_color);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_progress_bg_color);
		swipeRefreshLayout.setOnRefreshListener(new BillingListener(this));

		noItemTextView = findViewById(R.id.no_item_tv);
		noItemsLayout = findViewById(R.id.no_items_layout);
		findViewById(R.id.show_all_apps_bt).setOnClickListener(new MainClickListener(this, 5));
		findViewById(R.id.back_btn_layout).setOnClickListener(new MainClickListener(this, 6));

		searchViewLayout = findViewById(R.id.search_view_layout);
		recentAppsTextLayout = findViewById(R.id.recent_apps_text_layout);
		searchView = findViewById(R.id.search_view);
		UiUtils.setupSearchView(activityContext, searchView);

		// Restores a query saved by onSaveInstanceState; searchPending is set before setQuery, so
		// the first list result in handleMessage runs this search. This class attaches its close
		// and query listeners only afterwards.
		if (bundle != null) {
			try {
				String query = bundle.getString("search_view_query_text", null);
				if (query != null) {
					Logger.log("MainActivity: onCreate: set searchView:" + query + ".");
					searchPending = true;
					appBarLayout.setVisibility(View.GONE);
					searchViewLayout.setVisibility(View.VISIBLE);
					searchView.setIconified(false);
					searchView.setQuery(query, true);
				}
			} catch (Exception e) {
				ExceptionLogger.log(e, "MainActivity: onCreate: failed to restore search view: ");
			}
		}
		searchView.setOnCloseListener(new SearchCloseListener(this, 0));
		searchView.setOnQueryTextListener(new SearchQueryListener(this, 0));

		menuSearchLayout = findViewById(R.id.menu_search_layout);
		menuSearchLayout.setOnClickListener(new MainClickListener(this, 0));
		menuOptionLayout = findViewById(R.id.menu_option_layout);
		menuOptionLayout.setOnClickListener(new MainClickListener(this, 1));

		TextView donateDescView = findViewById(R.id.donate_tip_card_description_tv);
		if (donateDescView != null) {
			String format = activityContext.getResources().getString(R.string.donate_description);
			// The text before "%s" gives where the icon span starts, and the span covers the two
			// placeholder characters; for "Tap %s to donate", formatArr[0] is "Tap " with length
			// 4, so the span is 4 to 6.
			String[] formatArr = format.split("%s");
			SpannableStringBuilder sb = new SpannableStringBuilder(activityContext.getResources().getString(R.string.donate_description));
			// Replaces the "%s" placeholder with the donate icon
			sb.setSpan(new ImageSpan(activityContext, R.drawable.ic_donate, DynamicDrawableSpan.ALIGN_BOTTOM), formatArr[0].length(), formatArr[0].length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			donateDescView.setText(sb);
		}

		donateTipCardLayout = findViewById(R.id.donate_tip_card_layout);
		// Only shown here; onResume rechecks the setting and can hide the card again.
		if (settings.isShowDonateTip())
			donateTipCardLayout.setVisibility(View.VISIBLE);

		findViewById(R.id.donate_tip_card_close_btn).setOnClickListener(new MainClickListener(this, 2));
		donateTipCardLayout.setOnClickListener(new MainClickListener(this, 3));
		menuDonateLayout = findViewById(R.id.menu_donate_layout);
		menuDonateLayout.setOnClickListener(new MainClickListener(this, 4));

		bannerAdManager = new BannerAdManager();
		// The result of checkHideAdsExpired is passed to the banner as its ads-off flag.
		boolean isAdsOff = AdUtils.checkHideAdsExpired(activityContext, settings);
		bannerAdManager.loadBanner(this, isAdsOff, false);

		// The ads guide toast shows once, because the flag is cleared right after.
		if (settings.isShowAdsGuideTip()) {
			PopupToast.ofResource(activityContext, R.string.show_ads_card_description, Toast.LENGTH_LONG).show();
			settings.setShowAdsGuideTip(false);
		}

		// Runs before the first load so that showOption and the list header match the stored
		// option.
		refreshSortMenu();
		updateAppList(true, false, false);
		activityContext.getContentResolver().registerContentObserver(ProviderUris.PREFERENCE_URI,
				true, appListObserver);
		activityContext.getContentResolver().registerContentObserver(ProviderUris.APPS_URI,
				true, recentAppsObserver);

		// The "package" data scheme is needed because package broadcasts carry package: URIs; a
		// filter without it would match none of them.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		activityContext.registerReceiver(packageChangeReceiver, filter);
	}

	@Override
	public final void onPause() {
		super.onPause();
		Logger.log("MainActivity: onPause");
		// The billing connection is ended on every pause, and onResume always builds a new one.
		stopBillingHelper();
	}


	@Override
	public final void onResume() {
		super.onResume();
		Logger.log("MainActivity: onResume: back=false");

		// Rechecked on each resume so the card follows any change to the setting made while the
		// screen was paused.
		if (settings.isShowDonateTip())
			donateTipCardLayout.setVisibility(View.VISIBLE);
		else
			donateTipCardLayout.setVisibility(View.GONE);

		// Any earlier connection is ended first, so only one billing connection is open at a time;
		// a failure while setting up is only logged.
		stopBillingHelper();
		try {
			billingHelper = new BillingManager(activityContext, "MainActivity: ", new ServiceHub(5));
			billingHelper.startConnection(null, null, new BillingListener(this), new PurchasesUpdatedLogger(5));
		} catch (Exception e) {
			ExceptionLogger.log(e, "MainActivity: initBillingHelper: ");
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		Logger.log("MainActivity: onDestroy");
		// Both loaders are destroyed so that no list or search result arrives after teardown.
		getLoaderManager().destroyLoader(1);
		getLoaderManager().destroyLoader(2);

		if (handler != null) {
			try {
				handler.removeMessages(1);
			} catch (Exception ignore) {
			}
		}

		if (appListObserver != null) {
			getContentResolver().unregisterContentObserver(appListObserver);
			appListObserver = null;
		}
		if (recentAppsObserver != null) {
			activityContext.getContentResolver().unregisterContentObserver(recentAppsObserver);
			recentAppsObserver = null;
		}
		if (packageChangeReceiver != null) {
			activityContext.unregisterReceiver(packageChangeReceiver);
			packageChangeReceiver = null;
		}

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		// The adapter is marked cleared and its list emptied before it is dropped; exceptions here
		// are ignored so the banner is still destroyed.
		if (appListAdapter != null) {
			appListAdapter.cleared = true;
			try {
				if (appListAdapter.apps != null) {
					appListAdapter.apps.clear();
					appListAdapter.apps = null;
				}
			} catch (Exception ignore) {
			}
			appListAdapter = null;
		}

		if (bannerAdManager != null)
			bannerAdManager.destroy();
	}


	@Override
	public final void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// The banner is reloaded only when the orientation differs from the one it recorded and a
		// banner has already loaded.
		if (bannerAdManager != null && bannerAdManager.orientation != configuration.orientation) {
			Logger.log("MainActivity: onConfigurationChanged");
			if (bannerAdManager.loaded)
				bannerAdManager.loadBanner(this, settings.isShowAds(), false);
		}
	}

	@Override
	public final void onRestoreInstanceState(Bundle bundle) {
		// The search state is restored in onCreate from the same bundle; this method only logs.
		Logger.log("MainActivity: onRestoreInstanceState");
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		// A query is saved only while the search view is expanded; a null query is saved as "" so
		// onCreate still reopens the view.
		if (searchView != null && !searchView.isIconified()) {
			CharSequence query = searchView.getQuery();
			Logger.log("MainActivity: onSaveInstanceState: searchView:" + query + ".");
			bundle.putString("search_view_query_text", query == null ? "" : query.toString());
		}
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Closes the search view if it is open, otherwise finishes without a transition animation.
	 */
	@Override
	public final void onBackAction() {
		if (!searchView.isIconified()) {
			// The first call clears the query, the second one collapses the view
			searchView.setIconified(true);
			searchView.setIconified(true);
			return;
		}
		// Finishes with no exit animation; a failure to override the transition is only logged.
		finish();
		try {
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			ExceptionLogger.log(e, "MainActivity: .overridePendingTransition: ");
		}
	}


	public final void selectShowOption(int id) {
		Logger.log("MainActivity: selectShowOption: id=" + id);
		// Menu ids map to stored options 0, 1, 3 and 4. An unknown id stores nothing, but the menu
		// is still refreshed and the list reloaded with the current option.
		int selected = 0;
		switch (id) {
			case R.id.menu_show_all_apps:
				selected = 0;
				settings.putValue("selected_show_option",
						Integer.toString(selected));
				break;
			case R.id.menu_show_recent_apps:
				selected = 1;
				settings.putValue("selected_show_option",
						Integer.toString(selected));
				break;
			case R.id.menu_show_only_system_apps:
				selected = 3;
				settings.putValue("selected_show_option",
						Integer.toString(selected));
				break;
			case R.id.menu_show_only_launchable_apps:
				selected = 4;
				settings.putValue("selected_show_option",
						Integer.toString(selected));
				break;
		}

		// The menu is refreshed before the reload so the header and showOption match the new
		// option, and the load runs as a first load.
		refreshSortMenu();
		updateAppList(true, false, false);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 carries the VPN permission result; reconnectVpn also calls this directly with
		// RESULT_OK and switch_delay false when permission is already granted.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				boolean delay = false;
				if (data != null)
					delay = data.getBooleanExtra("switch_delay", false);
				Logger.log("MainActivity: onActivityResult: sendStartVpn: delay=" + delay);
				// When switch_delay is true, MainActivityTask with id 0 is posted after 250 ms;
				// otherwise it is queued at once.
				handler.postDelayed(new MainActivityTask(this, 0), delay ? 250 : 0);
			} else {
				if (resultCode == RESULT_CANCELED) {
					// A cancel on Android 7.0 or later where VpnUtils reports no always-on support
					// gets a longer message pointing to the always-on setting.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !VpnUtils.isAlwaysOnVpnSupported()) {
						PopupToast.ofResource(activityContext,
								R.string.can_not_prepare_vpn_ask_to_check_always_on, Toast.LENGTH_LONG).show();
					} else {
						PopupToast.ofResource(activityContext, R.string.can_not_prepare_vpn, Toast.LENGTH_SHORT).show();
					}
				} else {
					PopupToast.ofResource(activityContext, R.string.can_not_prepare_vpn, Toast.LENGTH_SHORT).show();
				}
				// Every failed result re-enables the list and sets the VPN status back to 2.
				enableListView();
			}
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// Only what == 1 is handled, and the method returns false in every case.
		if (msg.what == 1) {
			Logger.log("MainActivity: handleMessage: update list");
			// Loader 1 is destroyed as soon as its result arrives, and the message bundle is
			// cleared once its values have been read.
			getLoaderManager().destroyLoader(1);
			Bundle bundle = msg.getData();
			ArrayList list = bundle.getParcelableArrayList("app_list");
			boolean isOnCreate = bundle.getBoolean("is_on_create");
			boolean isSilentUpdate = bundle.getBoolean("is_silent_update");
			boolean additional = bundle.getBoolean("need_to_notify_all");
			boolean isShowProgressDialog = bundle.getBoolean("is_show_progress_dialog");
			bundle.clear();

			Logger.log("MainActivity: onProgressUpdate: list="
					+ (list == null ? "null" : list.size()));
			// An adapter is created if the list view has none, so the posted update tasks always
			// find one.
			if (appsListView.getAdapter() == null) {
				appListAdapter = new AppListAdapter(this);
				appsListView.setAdapter(appListAdapter);
			}

			// With a restored search pending, the loaded list is not applied; the current query is
			// searched as a non-user action and the update is finished right away.
			if (searchPending) {
				searchAppList(searchView.getQuery().toString(), false);
				finishUpdate(isShowProgressDialog);
				return false;
			}

			// On a first load with items, the dialog is dismissed now and ListRefreshTask applies
			// the list; otherwise AppListUpdateTask applies it with the notify-all flag. Both run
			// after 150 ms.
			if (isOnCreate && list != null && list.size() > 0) {
				Logger.log("MainActivity: onProgressUpdate: update using recursion");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.postDelayed(new ListRefreshTask(this, list, isSilentUpdate,
						isShowProgressDialog), 150);
			} else {
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.postDelayed(new AppListUpdateTask(this, list, isSilentUpdate,
						additional, isShowProgressDialog), 150);
			}

			swipeRefreshLayout.setVisibility(View.VISIBLE);
			noItemsLayout.setVisibility(View.GONE);

			// An empty or null list shows the no-items message only for option 1 (recent apps);
			// other options keep the empty list in view.
			if (list == null || list.size() < 1) {
				if (settings.getSelectedShowOption() == 1) {
					Logger.log("MainActivity: onProgressUpdate: no recent apps");
					swipeRefreshLayout.setVisibility(View.GONE);
					noItemsLayout.setVisibility(View.VISIBLE);
					noItemTextView.setText(activityContext.getResources()
							.getString(R.string.no_recent_apps));
				}
			}
		}
		return false;
	}

	public final void updateAppList(boolean isOnCreate, boolean isUserAction, boolean allUpdate) {
		Logger.log("MainActivity: updateAppList:" + isOnCreate + ", "
				+ isUserAction + ", " + allUpdate);
		// isUserAction is stored under is_silent_update, so passing true hides the swipe spinner
		// in applyViewState; restartLoader replaces any load of id 1 already running.
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_on_create", isOnCreate);
		bundle.putBoolean("is_silent_update", isUserAction);
		bundle.putBoolean("need_to_notify_all", allUpdate);
		bundle.putBoolean("is_show_progress_dialog", settings.isReloadAppList());
		getLoaderManager().restartLoader(1, bundle, appListLoaderCallbacks);
	}

	public final void searchAppList(String criteria, boolean isUserAction) {
		Logger.log("MainActivity: searchAppList:" + criteria + ",invisible=" + isUserAction);
		// Whether the spinner was on is read before a running search may turn it off; it sets the
		// 150 ms delay below.
		boolean isRefreshing = swipeRefreshLayout.isRefreshing();

		// A search loader that has started is destroyed and its spinner stopped before a new
		// search is queued.
		Loader appListLoader = getLoaderManager().getLoader(2);
		if (appListLoader != null && appListLoader.isStarted()) {
			getLoaderManager().destroyLoader(2);
			swipeRefreshLayout.setRefreshing(false);
		}

		// The second argument, logged as invisible, hides the list until the search task shows the
		// results.
		if (isUserAction) {
			appsListView.setVisibility(View.INVISIBLE);
			noItemsLayout.setVisibility(View.GONE);
		}

		// An empty query with no recent apps has nothing to show, so no task is posted and the
		// recent header is hidden.
		if (TextUtils.isEmpty(criteria) && recentAppsStore.countRecentApps() < 1) {
			Logger.log("MainActivity: searchAppList:no recent apps");
			swipeRefreshLayout.setRefreshing(false);
			recentAppsTextLayout.setVisibility(View.GONE);
		} else {
			swipeRefreshLayout.postDelayed(new SearchAppListTask(this, criteria, isUserAction),
					isRefreshing ? 150 : 0);
		}
	}

	public final void finishUpdate(boolean isShowProgressDialog) {
		// The dialog is dismissed only when this update was one that showed it.
		if (isShowProgressDialog && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		appsListView.setEnabled(true);
		UiUtils.setEnabledLayout(menuSearchLayout, true);
		UiUtils.setEnabledLayout(menuOptionLayout, true);
		// MainActivityTask with id 1 is posted to run after the current main thread work finishes.
		swipeRefreshLayout.post(new MainActivityTask(this, 1));
		Logger.log("MainActivity: onPostUpdate: " + isShowProgressDialog);
	}


	public final void initAppList() {
		layoutManager = new NoPredictiveAnimationsLayoutManager(activityContext);
		appsListView.setLayoutManager(layoutManager);
		// The item animator is removed, so list changes are drawn without animation.
		appsListView.setItemAnimator(null);
		appListAdapter = new AppListAdapter(this);
		appsListView.setAdapter(appListAdapter);
	}

	public final void enableListView() {
		setListEnabled(true);
		// Status 2 is written only when it is not already stored.
		if (settings.getVpnStatus() == 2)
			return;
		settings.setVpnStatus(2);
	}


	public final void setListEnabled(boolean enabled) {
		UiUtils.setEnabledLayout(menuDonateLayout, enabled);
		UiUtils.setEnabledLayout(menuSearchLayout, enabled);
		UiUtils.setEnabledLayout(menuOptionLayout, enabled);
		appsListView.setEnabled(enabled);
		// Each child row is switched as well, because enabling or disabling a RecyclerView does
		// not reach its children.
		for (int i = 0; i < appsListView.getChildCount(); i++)
			appsListView.getChildAt(i).setEnabled(enabled);
	}

	/**
	 * The field is nulled after the connection ends, so later calls do nothing; exceptions are
	 * only logged.
	 */
	public final void stopBillingHelper() {
		try {
			if (billingHelper != null) {
				billingHelper.endConnection();
				billingHelper = null;
			}
		} catch (Exception e) {
			ExceptionLogger.log(e, "MainActivity: stopBillingHelper: ");
		}
	}

	public final void refreshSortMenu() {
		int showOnTop;
		// An empty sort column counts as "name"; both sort items are enabled and then the current
		// one is disabled, and any other value leaves both enabled.
		String sortBy = settings.getString("sort_by_column");
		if (TextUtils.isEmpty(sortBy))
			sortBy = "name";

		if (sortByNameMenuItem != null)
			sortByNameMenuItem.setEnabled(true);
		if (sortByUidMenuItem != null)
			sortByUidMenuItem.setEnabled(true);

		if ("uid".equals(sortBy)) {
			if (sortByUidMenuItem != null)
				sortByUidMenuItem.setEnabled(false);
		} else if ("name".equals(sortBy)) {
			if (sortByNameMenuItem != null)
				sortByNameMenuItem.setEnabled(false);
		}

		// A stored -1 is treated as 1; only 0 and 1 change the title of the show-on-top item.
		showOnTop = settings.getInt("show_on_top");
		if (showOnTop == -1)
			showOnTop = 1;
		if (showOnTop == 0) {
			if (showOnTopMenuItem != null)
				showOnTopMenuItem.setTitle(activityContext.getResources()
						.getString(R.string.show_unselected_apps_on_top));
		} else if (showOnTop == 1) {
			if (showOnTopMenuItem != null)
				showOnTopMenuItem.setTitle(activityContext.getResources()
						.getString(R.string.show_selected_apps_on_top));
		}

		showOption = settings.getSelectedShowOption();

		if (showAllMenuItem != null)
			showAllMenuItem.setEnabled(true);
		if (showRecentMenuItem != null)
			showRecentMenuItem.setEnabled(true);
		if (showSystemMenuItem != null)
			showSystemMenuItem.setEnabled(true);
		if (showLaunchableMenuItem != null)
			showLaunchableMenuItem.setEnabled(true);

		// Options 0, 1, 3 and 4 set the header and disable their own item; any other value leaves
		// the header as it was and every item enabled.
		switch (showOption) {
			case 0:
				listHeaderTextView.setText(R.string.all_apps);
				if (showAllMenuItem != null)
					showAllMenuItem.setEnabled(false);
				return;
			case 1:
				listHeaderTextView.setText(R.string.recent_apps);
				if (showRecentMenuItem != null)
					showRecentMenuItem.setEnabled(false);
				return;
			case 3:
				listHeaderTextView.setText(R.string.system_apps);
				if (showSystemMenuItem != null)
					showSystemMenuItem.setEnabled(false);
				return;
			case 4:
				listHeaderTextView.setText(R.string.launchable_apps);
				if (showLaunchableMenuItem != null)
					showLaunchableMenuItem.setEnabled(false);
				return;
			default:
		}
	}

	public final void reconnectVpn() {
		// The list stays disabled while the VPN is prepared; the always-on and exception results
		// re-enable it through enableListView.
		setListEnabled(false);
		Object prepareResult = XVpnService.prepareVpn(activityContext);

		// An Integer result is a status code: 3 means always-on mode blocks a reconnect, 4 means
		// preparing threw, and 1 means permission was already granted.
		if (prepareResult instanceof Integer) {
			int result = ((Integer) prepareResult).intValue();
			if (result == 3) {
				Logger.warn("MainActivity: reconnectVpn: unavailable in always-on mode");
				enableListView();
				return;
			} else if (result == 4) {
				Logger.warn("MainActivity: reconnectVpn: failed with exception");
				enableListView();
				return;
			} else if (result == 1) {
				Logger.log("MainActivity: reconnectVpn: already got user permission");
				Intent resultData = new Intent();
				resultData.putExtra("switch_delay", false);
				// Reuses the permission-result path with no delay, as if the permission screen had
				// returned OK.
				onActivityResult(100, RESULT_OK, resultData);
				return;
			}
		} else if (prepareResult instanceof Intent) {
			Logger.log("MainActivity: reconnectVpn: request user permission: " + prepareResult);
			final Intent intent = (Intent) prepareResult;

			// A returned Intent means user permission is needed; a dialog that cannot be cancelled
			// is built unless one is already showing, and its OK button receives that intent.
			if (vpnPermissionDialog == null || !vpnPermissionDialog.isShowing()) {
				vpnPermissionDialog = new AlertDialog.Builder(activityContext)
						.setTitle(activityContext.getString(R.string.vpn_connection_request))
						.setCancelable(false)
						.setMessage(activityContext.getString(R.string.request_vpn_permission_dialog_message))
						.setOnCancelListener(new DialogCancelListener(1, this))
						.setPositiveButton(activityContext.getResources()
										.getString(R.string.ok),
								new VpnPermissionListener(this, intent, 1))
						.setNegativeButton(activityContext.getResources()
										.getString(R.string.cancel),
								new DialogClickListener(this, 1))
						.create();
				vpnPermissionDialog.show();
			}
		}
	}

}
