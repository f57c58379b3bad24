/*
 * Shows the user's custom DNS entries in a searchable list with an add/edit/delete dialog, a
 * donate tip card, a banner ad and a billing connection. onCreate wires the views and listeners,
 * then starts loader 1 through searchDnsList. onCreateLoader builds a DnsSearchLoader for the
 * query passed in the args, and onLoadFinished hands the resulting ArrayList to notifyDnsChanged,
 * which swaps the adapter's data and switches between the list and the empty layout. Whether the
 * search box is open survives recreation through the "search_view_visible" Bundle key. Billing is
 * connected in onResume and closed in onPause, and the preference observer registered in onCreate
 * is unregistered in onDestroy.
 */
package dev.soldavo.android.dnschanger.dns;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.BillingCallback;

import app.ui.PopupToast;
import app.ui.PreferenceObserver;
import app.ui.SearchCloseListener;
import app.ui.SearchQueryListener;
import app.ui.VpnPermissionListener;

import dev.soldavo.android.dnschanger.R;

import ads.AdUtils;
import ads.BannerAdManager;

import billing.BillingManager;

import app.data.ProviderUris;
import app.data.SettingsRepository;
import app.data.DismissClickListener;
import app.data.UiUtils;

import dns.ui.CustomDnsClickListener;
import dns.ui.DnsListAdapter;
import dns.ui.DnsRepository;
import dns.ui.DnsSaveListener;
import dns.ui.DnsSearchLoader;
import dns.ui.IpTextWatcher;

import app.availability.ServiceHub;

import handlers.PurchasesUpdatedLogger;

import model.DnsEntry;

import billing.BaseActivity;

import java.util.ArrayList;

import logging.ExceptionLogger;
import logging.Logger;

public class CustomDnsActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks {

	public static final int DEFAULT_FLAG = 0;

	/**
	 * Holds this activity itself; it is assigned at the start of onCreate and passed wherever a
	 * Context is needed.
	 */
	public CustomDnsActivity context;
	public BillingManager billingHelper;
	public LinearLayout menuOptionLayout;
	public LinearLayout noItemsLayout;
	public LinearLayout customDnsActionBar;
	public LinearLayout donateTipCardLayout;
	public LinearLayout searchViewLayout;
	public SearchView searchView; // toolbar
	/**
	 * Set true in onCreate when the saved state says the search box was open.
	 */
	public volatile boolean searchViewVisible = false;

	public RecyclerView dnsListView;
	public DnsListAdapter dnsListAdapter;
	public BannerAdManager adManager;
	public SettingsRepository appSettings;
	public DnsRepository dnsRepository;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_dns);
		Logger.log("CustomDnsActivity:onCreate");
		context = this;
		appSettings = new SettingsRepository(context);
		dnsRepository = new DnsRepository(context);
		// init values
		dnsListView = findViewById(R.id.dns_list_view);
		// Every list setting here is applied before the adapter is attached.
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		// Reverse layout places adapter position 0 at the bottom of the list and fills upward.
		layoutManager.setReverseLayout(true);
		dnsListView.setLayoutManager(layoutManager);
		// With no item animator, notifyDataSetChanged redraws the list at once, without change
		// animations.
		dnsListView.setItemAnimator(null);
		dnsListAdapter = new DnsListAdapter(this, context);
		dnsListView.setAdapter(dnsListAdapter);

		noItemsLayout = findViewById(R.id.no_items_layout);
		View addBt = findViewById(R.id.add_dns_bt);
		// The integer given to CustomDnsClickListener selects which action that listener runs;
		// each clickable view here gets its own code.
		addBt.setOnClickListener(new CustomDnsClickListener(this, 4));
		View backBtLayout = findViewById(R.id.back_btn_layout);
		backBtLayout.setOnClickListener(new CustomDnsClickListener(this, 5));

		customDnsActionBar = findViewById(R.id.custom_dns_action_bar);
		// search box
		searchViewLayout = findViewById(R.id.search_view_layout);
		
		searchView = findViewById(R.id.search_view);
		
		UiUtils.setupSearchView(context, searchView);
		// restore searchView visible state
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("search_view_visible")) {
			// Reopens the search box to match the flag written in onSaveInstanceState: the action
			// bar is hidden, the search layout shown and the SearchView expanded.
			Logger.log("CustomDnsActivity:onCreate: set searchView visible");
			searchViewVisible = true;
			customDnsActionBar.setVisibility(View.GONE);
			searchViewLayout.setVisibility(View.VISIBLE);
			searchView.setIconified(false);
		}

		// These listeners are attached after the restore step, so the setIconified(false) call
		// above runs before they are in place.
		searchView.setOnCloseListener(new SearchCloseListener(this, 1));
		searchView.setOnQueryTextListener(new SearchQueryListener(this, 1));
		
		LinearLayout menuSearchLayout = findViewById(R.id.menu_search_layout);
		menuSearchLayout.setOnClickListener(new CustomDnsClickListener(this, 6));
		// menu option
		menuOptionLayout = findViewById(R.id.menu_option_layout);
		menuOptionLayout.setOnClickListener(new CustomDnsClickListener(this, 0));

		// populate text
		TextView donateTipTv = findViewById(R.id.donate_tip_card_description_tv);
		// The description view may be absent from the inflated layout, so the span is built only
		// when it exists.
		if (donateTipTv != null) {
			// insert donate image at %s.
			String[] patterns = getResources().getString(
					R.string.donate_description).split("%s");
			String strHint = getResources().getString(
					R.string.donate_description);
			SpannableStringBuilder ssb = new SpannableStringBuilder(strHint);
			ImageSpan imageSpan = new ImageSpan(this,
					R.drawable.ic_donate,
					DynamicDrawableSpan.ALIGN_BOTTOM);

			// The image covers the two characters of the first "%s": for a text such as "Tap %s to
			// give", patterns[0] is "Tap " (length 4), so the span runs from 4 to 6. The string
			// must contain "%s", or the end index runs past the text.
			ssb.setSpan(imageSpan, patterns[0].length(),
					patterns[0].length() + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			donateTipTv.setText(ssb);
		}
		donateTipCardLayout = findViewById(R.id.donate_tip_card_layout);
		// onResume rechecks this same setting on every resume and can hide the card again.
		if (appSettings.isShowDonateTip()) {
			donateTipCardLayout.setVisibility(View.VISIBLE);
		}
		View donateTipCloseBt = findViewById(R.id.donate_tip_card_close_btn);
		donateTipCloseBt.setOnClickListener(new CustomDnsClickListener(this, 1));
		donateTipCardLayout.setOnClickListener(new CustomDnsClickListener(this, 2));
		// donate option menu
		LinearLayout donateLayout = findViewById(R.id.menu_donate_layout);
		donateLayout.setOnClickListener(new CustomDnsClickListener(this, 3));
		// advertise banner
		adManager = new BannerAdManager();
		// The result of this check is passed to loadBanner as its show flag.
		boolean showAds = AdUtils.checkHideAdsExpired(context, appSettings);
		adManager.loadBanner(this, showAds, false);
		// show ads guide tip
		if (appSettings.isShowAdsGuideTip()) {
			PopupToast.ofResource(context, R.string.show_ads_card_description, Toast.LENGTH_LONG).show();
			appSettings.setShowAdsGuideTip(false);
		}
		// register to observe on data changed
		context.getContentResolver().registerContentObserver(
				ProviderUris.PREFERENCE_URI, true, contentObserver);
		// load dns list
		searchDnsList(null, false);
	}

	/**
	 * new Handler() binds to the Looper of the thread that constructs the activity; the observer
	 * is registered on PREFERENCE_URI in onCreate and unregistered and nulled in onDestroy.
	 */
	public PreferenceObserver contentObserver = new PreferenceObserver(this, 
			new Handler(), 1);

	@Override
	public void onBackAction() {
		// While the search box is expanded, back collapses it instead of leaving. The call is made
		// twice because SearchView clears a non-empty query on the first close request and
		// collapses only on a later one.
		if (!searchView.isIconified()) {
			searchView.setIconified(true);
			searchView.setIconified(true);
		} else {
			// finish activity.
			finish();
			try {
				// Passing 0 for both animations suppresses the exit transition; any exception here
				// is logged instead of thrown.
				overridePendingTransition(0, 0);
			} catch (Exception e) {
				ExceptionLogger.log(e, "CustomDnsActivity:.overridePendingTransition: ");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The banner is reloaded only when the orientation differs from the one the ad manager
		// recorded and a banner had already loaded.
		if (adManager != null
				&& adManager.orientation != newConfig.orientation) {
			Logger.log("CustomDnsActivity:onConfigurationChanged");

			if (adManager.loaded) {
				adManager.loadBanner(this, appSettings.isShowAds(), false);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.log("CustomDnsActivity:onDestroy");
		// unregister data change observer
		if (contentObserver != null) {
			// Nulling the field keeps a second onDestroy pass from unregistering twice.
			getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}

		if (adManager != null) {
			adManager.destroy();
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Only loader id 1 is built; any other id returns null. Missing args or a missing
		// "search_query" key leave the query null, which onLoadFinished treats as the initial
		// listing.
		Loader loader = null;
		if (id == 1) {
			String query = null;
			if (args != null) {
				query = args.getString("search_query");
			}
			Logger.log("CustomDnsActivity:onCreateLoader: SearchDnsTaskLoader:"
					+ query);
			loader = new DnsSearchLoader(context);
			((DnsSearchLoader) loader).repository = new DnsRepository(context);
			((DnsSearchLoader) loader).query = query;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader result is cast to an ArrayList without a check, and may be null.
		ArrayList dnsList = (ArrayList) data;
		Logger.log("CustomDnsActivity:onLoadFinished:"
				+ ((loader == null) ? null : loader.getId()));
		if (loader instanceof DnsSearchLoader) {
			// check search was performed with query string or not?
			boolean isInitSearch = (((DnsSearchLoader) loader).query == null);

			notifyDnsChanged(isInitSearch, dnsList);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		Logger.log("CustomDnsActivity:onLoaderReset:"
				+ ((loader == null) ? null : loader.getId()));
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log("CustomDnsActivity:onPause");

		// Close billing client.
		stopBillingHelper();
	}

	/**
	 * The search box is reopened from the Bundle given to onCreate; the framework's view-state
	 * restore then brings back its query.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.log("CustomDnsActivity:onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log("CustomDnsActivity:onResume: back=" + false);

		if (appSettings.isShowDonateTip()) {
			donateTipCardLayout.setVisibility(View.VISIBLE);
		} else {
			donateTipCardLayout.setVisibility(View.GONE);
		}

		// Any connection still held is closed before billingHelper is replaced, so the old manager
		// is not dropped while connected.
		stopBillingHelper();
		// Create and initialize BillingHelper.
		try {
			// If the BillingManager constructor throws, billingHelper stays null. If
			// startConnection throws, the new manager is kept and is closed later by
			// stopBillingHelper.
			ServiceHub serviceHub = new ServiceHub(8);
			billingHelper = new BillingManager(context,
					"CustomDnsActivity:", serviceHub);
			billingHelper.startConnection(null, null,
					new BillingCallback(12, this),
					new PurchasesUpdatedLogger(8));
		} catch (Exception e) {
			ExceptionLogger.log(e, "CustomDnsActivity:initBillingHelper: ");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save search view visibility.
		if (searchView != null && !searchView.isIconified()) {
			Logger.log("CustomDnsActivity:onSaveInstanceState: searchView is visible");
			outState.putBoolean("search_view_visible", true);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * A started loader 1 is destroyed first, so results from an older query are not delivered.
	 * With restart true, the list turns invisible until results arrive. An empty string stops the
	 * old load and starts no new one, while null still counts as a query and starts a load, as
	 * onCreate does with searchDnsList(null, false).
	 */
	public void searchDnsList(String query, boolean restart) {
		Logger.log("CustomDnsActivity:searchDnsList:" + query + ",invisible="
				+ restart);
		// destroy old loader.
		Loader loader = getLoaderManager().getLoader(1);
		if (loader != null && loader.isStarted()) {
			getLoaderManager().destroyLoader(1);
		}

		if (restart) {
			dnsListView.setVisibility(View.INVISIBLE);
			noItemsLayout.setVisibility(View.GONE);
		}

		if (!"".equals(query)) {
			Bundle args = new Bundle();
			args.putString("search_query", query);
			getLoaderManager().restartLoader(1, args, this);
		}
	}

	/**
	 * The adapter's list is replaced, not merged. An empty result from a query search
	 * (isInitSearch false) leaves visibility as searchDnsList set it, so the empty layout stays
	 * hidden; only the initial listing shows it.
	 */
	private void notifyDnsChanged(boolean isInitSearch, ArrayList dnsList) {
		DnsListAdapter adapter = dnsListAdapter;
		CustomDnsActivity activity = adapter.activity;
		adapter.dnsList = dnsList;
		adapter.notifyDataSetChanged();
		// A null list is handled the same as an empty one.
		if (adapter.dnsList != null && adapter.dnsList.size() > 0) {
			activity.dnsListView.setVisibility(View.VISIBLE);
			activity.noItemsLayout.setVisibility(View.GONE);
		} else {
			if (isInitSearch) {
				activity.dnsListView.setVisibility(View.GONE);
				activity.noItemsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A null entry opens the dialog in add mode; a non-null entry prefills the fields and adds a
	 * Delete button.
	 */
	public void showDnsDialog(final DnsEntry entry) {
		@SuppressLint("InflateParams")
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dns_edit_view, null);
		TextView titleTv = dialogView
				.findViewById(R.id.dns_dialog_title);
		final EditText nameTv = dialogView
				.findViewById(R.id.dns_name_text);
		EditText dns1Tv = dialogView
				.findViewById(R.id.preferred_dns_text);
		EditText dns2Tv = dialogView
				.findViewById(R.id.alternate_dns_text);

		// set current values.
		if (entry != null) {
			titleTv.setText(R.string.edit_dns);
			nameTv.setText(entry.name);
			// Each setSelection moves the cursor to the end of the prefilled text.
			nameTv.setSelection(nameTv.getText().length());
			dns1Tv.setText(entry.preferredIp);
			dns1Tv.setSelection(dns1Tv.getText().length());
			dns2Tv.setText(entry.alternateIp);
			dns2Tv.setSelection(dns2Tv.getText().length());
		} else {
			titleTv.setText(R.string.add_dns);

			dns1Tv.setActivated(true);
		}

		// create dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setCancelable(true)
				.setView(dialogView)
				.setPositiveButton(
						context.getResources().getString(R.string.save),
						new DnsSaveListener(this, nameTv, dns1Tv, dns2Tv, entry))
				.setNegativeButton(
						context.getResources().getString(R.string.cancel),
						new DismissClickListener(1));
		// The neutral Delete button exists only when an entry is being edited.
		if (entry != null) {
			builder.setNeutralButton(
					context.getResources().getString(R.string.delete),
					new VpnPermissionListener(this, entry, 2));
		}

		AlertDialog dialog = builder.create();
		// show() must run before getButton below, because AlertDialog creates its buttons only
		// when the dialog is shown.
		dialog.show();

		UiUtils.setDialogOnBottom(dialog);

		// add edit text listeners
		Button okBt = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (entry == null) {
			// In add mode Save starts disabled; the IpTextWatchers attached below are given this
			// button and can enable it as the IP fields change.
			okBt.setEnabled(false);

			// force showing keyboard
			if (nameTv.requestFocus()) {
				// The keyboard is requested only if the name field actually took focus; a null
				// InputMethodManager is skipped.
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(nameTv,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
		// Each watcher gets its own field, the other IP field, the Save button and an index, 0 for
		// preferred and 1 for alternate.
		dns1Tv.addTextChangedListener(new IpTextWatcher(dns1Tv, dns2Tv, okBt, 0));
		dns2Tv.addTextChangedListener(new IpTextWatcher(dns2Tv, dns1Tv, okBt, 1));
	}

	/**
	 * Called from both onPause and onResume. Nulling billingHelper makes a repeat call do nothing,
	 * and exceptions from endConnection are logged, not thrown.
	 */
	public void stopBillingHelper() {
		try {
			if (billingHelper != null) {
				// When done with the BillingHelper connection, call
				// endConnection to
				// disconnect from the Billing client.
				billingHelper.endConnection();
				billingHelper = null;
			}
		} catch (Exception e) {
			ExceptionLogger.log(e, "CustomDnsActivity:stopBillingHelper: ");
		}
	}

}
