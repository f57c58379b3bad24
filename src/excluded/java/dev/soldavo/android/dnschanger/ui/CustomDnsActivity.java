/*
 * Shows the user's stored custom DNS entries in a list, filters them through a SearchView, and
 * opens a dialog for adding, editing or deleting an entry. Every refresh goes through
 * searchDnsList, which restarts one loader id. onCreateLoader builds a DnsSearchLoader that
 * queries DnsDatabase on a background thread, and onLoadFinished puts the result into
 * DnsListAdapter and switches between the list and the empty-state layout. Dialog saves and
 * deletes write to DnsDatabase and then rerun the current search; if they touch the selected DNS,
 * the activity updates SettingsStore and finishes with a result. A ContentObserver on preference
 * URIs and a BillingHelper rebuilt on each resume keep the banner ad in step with setting and
 * purchase changes.
 */
package dev.soldavo.android.dnschanger.ui;

import a.b.c.h;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.dnschanger.core.shared.ads.AdsHelper;
import lib.dnschanger.core.shared.util.BillingHelper;
import lib.dnschanger.core.shared.util.DnsContract;
import lib.dnschanger.core.shared.util.IpValidator;
import lib.dnschanger.core.shared.util.SettingsStore;
import lib.dnschanger.core.shared.util.ViewUtils;
import lib.dnschanger.core.shared.db.DnsDatabase;
import lib.dnschanger.core.shared.model.DnsEntry;
import lib.dnschanger.core.shared.listener.BillingSetupListener;
import lib.dnschanger.core.shared.listener.DnsItemClickListener;
import lib.dnschanger.core.shared.listener.ErrorListener;
import lib.dnschanger.core.shared.listener.PurchaseListener;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.common.BillingActivity;

import java.util.ArrayList;

/**
 * Lists the user's custom DNS servers, with searching and a dialog for adding,
 * editing and deleting DNS items.
 */
public class CustomDnsActivity extends h implements LoaderManager.LoaderCallbacks {
    /**
     * Prefix for every log message from this activity and its nested loader, for example
     * "CustomDnsActivity:" followed by the method name.
     */
    public static final String TAG_PREFIX = CustomDnsActivity.class.getSimpleName() + ":";

    /**
     * Holds the activity itself, assigned first in onCreate; anonymous listeners and the adapter
     * use it for resources, toasts and inflation.
     */
    public Context context;
    public DnsDatabase dnsDatabase;
    public DnsListAdapter dnsAdapter;
    public LinearLayout actionBarLayout;
    public LinearLayout noItemsLayout;
    public LinearLayout menuSearchLayout;
    public LinearLayout menuOptionLayout;
    public LinearLayout menuDonateLayout;
    public LinearLayout searchViewLayout, donateTipCardLayout;
    public SearchView searchView;
    public RecyclerView dnsListView;

    /**
     * True while the search bar replaces the action bar. After a save or delete it decides whether
     * the refresh reuses the typed query or reloads every entry, and onClose does nothing while it
     * is false.
     */
    public volatile boolean searchVisible;
    public SettingsStore settings;
    public AdsHelper adsHelper;
    public BillingHelper billingHelper;
    /**
     * Watches preference URIs; the third path segment names the changed key, and for show_ads the
     * fourth carries the new value. It is registered in onCreate with descendants enabled and is
     * unregistered and nulled in onDestroy.
     */
    public ContentObserver prefsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Needs at least three path segments to pick the key; the show_ads branch also reads a
            // fourth.
            if (uri.getPathSegments().get(2).equals("show_ads")) {
                // parseBoolean yields true only for "true" in any letter case, so any other value
                // hides the banner.
                boolean showAds = Boolean.parseBoolean(uri.getPathSegments().get(3));
                if (adsHelper != null) {
                    if (showAds) {
                        adsHelper.showBanner(CustomDnsActivity.this, true, false);
                    }
                    else {
                        adsHelper.hideBanner();
                    }
                }
            }
            else if (uri.getPathSegments().get(2).equals("is_purchased_hide_ads")) {
                // For the purchase key, the URI value is ignored and the flag is read back from
                // settings.
                boolean isPurchasedHideAds = settings.isPurchasedHideAds();
                Log.e("sample_dnschanger", TAG_PREFIX + "ContentObserver.Preference: isPurchasedHideAds: " + isPurchasedHideAds);
                // Only a lost purchase is handled, with a toast and a fresh banner check; a
                // purchase turning true changes nothing here.
                if (!isPurchasedHideAds) {
                    Toast.makeText(CustomDnsActivity.this.context, CustomDnsActivity.this.context.getResources().getString(R.string.payment_to_hide_ads_seems_to_be_refunded_or_expired), Toast.LENGTH_LONG).show();
                    if (adsHelper != null) {
                        adsHelper.shouldShowBanner(CustomDnsActivity.this.context, settings);
                    }
                }
            }
        }
    };

    /**
     * Runs one database query per instance. The query is fixed in the constructor, so a new search
     * needs a new loader, which searchDnsList gets through restartLoader. Each instance opens its
     * own DnsDatabase.
     */
    public static class DnsSearchLoader extends AsyncTaskLoader {
        public static final String TAG = TAG_PREFIX + DnsSearchLoader.class.getSimpleName() + ":";
        public ArrayList<DnsEntry> results;
        public String query;
        public DnsDatabase dnsDatabase;

        public DnsSearchLoader(Context context, String query) {
            super(context);
            this.dnsDatabase = new DnsDatabase(context);
            this.query = query;
        }

        @Override
        public void onStartLoading() {
            android.util.Log.d("sample_dnschanger", TAG + "onStartLoading");
            // Forces a load on every start, so results are never served from a cache; each start
            // reruns the query.
            forceLoad();
        }

        @Override
        public void onStopLoading() {
            android.util.Log.d("sample_dnschanger", TAG + "onStopLoading");
            super.onStopLoading();
        }

        @Override
        public Object loadInBackground() {
            android.util.Log.d("sample_dnschanger", TAG + "loadInBackground:" + query);
            results = new ArrayList<>();
            // A null query lists the whole table; any other value filters. An empty string never
            // reaches here, because searchDnsList returns before starting a load for "".
            if (query == null) {
                results = dnsDatabase.getAll();
            }
            else {
                results = dnsDatabase.searchDnsList(query);
            }
            return results;
        }


        @Override
        public void onReset() {
            android.util.Log.d("sample_dnschanger", TAG + "onReset");
            super.onReset();
        }
    }

    /**
     * Binds DnsEntry items into dns_list_item rows. onLoadFinished replaces items as a whole list
     * rather than editing it in place.
     */
    public class DnsListAdapter extends RecyclerView.d {
        public ArrayList<DnsEntry> items = new ArrayList<>();

        public Context context;
        public DnsEntry activeDns;

        public DnsListAdapter(Context context) {
            this.context = context;
            // The selected DNS is read only once, when the adapter is built; rows whose id matches
            // it get the accent color.
            activeDns = settings.getSelectedDns(true);
        }


        @Override
        public RecyclerView.y e(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.dns_list_item, viewGroup, false);
            DnsViewHolder holder = new DnsViewHolder(itemView);
            if (viewType == 0) {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            else {
                holder.dividerView.setVisibility(View.GONE);
            }
            return holder;
        }

        @Override
        public void d(RecyclerView.y viewHolder, int position) {
            DnsViewHolder dnsViewHolder = (DnsViewHolder) viewHolder;
            // Guards against a position past the end of a shorter or null list; the row is then
            // left as it was.
            if (items != null && items.size() > position) {
                DnsEntry item = items.get(position);
                try {
                    dnsViewHolder.nameText.setText(item.getName());
                    // Matches entries by id, so an entry counts as active only if its id equals
                    // the stored selection's id.
                    if (activeDns != null && activeDns.getId().equals(item.getId())) {
                        dnsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }
                    else {
                        dnsViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.group_title_text_color));
                    }
                } catch (Exception e) {
                    if (TextUtils.isEmpty(item.name)) {
                        dnsViewHolder.nameText.setVisibility(View.GONE);
                    }
                    else {
                        dnsViewHolder.nameText.setVisibility(View.VISIBLE);
                        dnsViewHolder.nameText.setText(item.name);
                    }
                }

                dnsViewHolder.preferredIpText.setText(item.preferredIp);
                // The alternate IP is optional. Visibility is set in both branches because holders
                // are reused for other entries.
                if (TextUtils.isEmpty(item.alternateIp)) {
                    dnsViewHolder.alternateIpText.setVisibility(View.GONE);
                }
                else {
                    dnsViewHolder.alternateIpText.setVisibility(View.VISIBLE);
                    dnsViewHolder.alternateIpText.setText(item.alternateIp);
                }
                //selection
                dnsViewHolder.itemLayout.setOnClickListener(
                        new DnsItemClickListener(this, item));

            }
        }

        @Override
        public int a() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public int c(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        /**
         * Looks up the row's child views once per holder, so binding does not repeat the
         * findViewById calls.
         */
        public class DnsViewHolder extends RecyclerView.y {
            public final TextView nameText, preferredIpText, alternateIpText;
            public final LinearLayout itemLayout;
            public final View dividerView;

            public DnsViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.dns_item_layout);
                nameText = itemView.findViewById(R.id.dns_item_name_tv);
                preferredIpText = itemView.findViewById(R.id.dns_item_preferred_ip_tv);
                alternateIpText = itemView.findViewById(R.id.dns_item_alternate_ip_tv);
                dividerView = itemView.findViewById(R.id.dns_item_divider);
            }
        }
    }

    /**
     * Disposes the helper and clears the field, so a later call finds null and does nothing.
     * onResume calls it before building a new helper, which keeps at most one helper connected.
     * Failures in dispose are only logged.
     */
    public final void stopBillingHelper() {
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (Exception e) {
            Log.e("sample_dnschanger", TAG_PREFIX + "stopBillingHelper: " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dns);
        Log.d("sample_dnschanger", TAG_PREFIX + "onCreate");

        // Must be set first, because the settings store, the database and the adapter below all
        // use it.
        context = this;
        settings = new SettingsStore(context);
        dnsDatabase = new DnsDatabase(context);
        dnsListView = findViewById(R.id.dns_list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.r1(true);
        dnsListView.setLayoutManager(layoutManager);
        // With no item animator, rows change without animation when results are swapped in.
        dnsListView.setItemAnimator(null);

        // Built after settings is assigned, because the adapter constructor reads the selected DNS
        // from it.
        dnsAdapter = new DnsListAdapter(context);
        dnsListView.setAdapter(dnsAdapter);


        actionBarLayout = findViewById(R.id.custom_dns_action_bar);
        noItemsLayout = findViewById(R.id.no_items_layout);
        findViewById(R.id.add_dns_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDnsEditDialog(null);
            }
        });
        findViewById(R.id.back_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchViewLayout = findViewById(R.id.search_view_layout);
        searchView = findViewById(R.id.search_view);
        ViewUtils.setupSearchView(context, searchView);

        // Only the bar's open state is restored here, from the flag written in
        // onSaveInstanceState; the flag is missing, and so false, when the bar was collapsed.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("search_view_visible")) {
            Log.d("sample_dnschanger", TAG_PREFIX + "onCreate: set searchView visible");
            searchVisible = true;
            actionBarLayout.setVisibility(View.GONE);
            searchViewLayout.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
        }
        //setup SearchView
        //close action
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false still lets SearchView run its default clear-and-collapse, even
                // when the bar is already hidden.
                if (!searchVisible) {
                    return false;
                }
                searchVisible = false;
                actionBarLayout.setVisibility(View.VISIBLE);
                searchViewLayout.setVisibility(View.GONE);
                searchView.setEnabled(false);
                android.util.Log.d("sample_dnschanger", TAG_PREFIX + "SearchView.onClose");
                //Stop search dns task
                getLoaderManager().destroyLoader(DNS_SEARCH_LOADER_INITIAL_ID);
                // After the running search is destroyed, the full list is reloaded so the
                // unfiltered entries come back.
                searchDnsList(null, false);
                return false;
            }
        });
        //search text change listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Reruns the same query and drops focus so the soft keyboard closes.
                searchDnsList(query, false);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text to "" hides the list and the empty view but starts no load, so
                // the list stays hidden until a non-empty query or onClose. Typing "go" restarts
                // the loader with "go" and leaves the visibility to onLoadFinished.
                searchDnsList(newText, TextUtils.isEmpty(newText));
                return false;
            }
        });

        //search menu
        menuSearchLayout = findViewById(R.id.menu_search_layout);
        menuSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchText = searchView.getQuery().toString();
                // True only when the bar was hidden before this click. Opening it with an empty
                // query then hides the list, because searchDnsList loads nothing for "".
                boolean invisible = !searchVisible;
                Log.d("sample_dnschanger", TAG_PREFIX + "onClick: search menu:" + searchText + ",invisible=" + invisible);
                searchVisible = true;
                actionBarLayout.setVisibility(View.GONE);
                searchViewLayout.setVisibility(View.VISIBLE);
                searchView.setIconified(false);
                searchView.setEnabled(true);

                // Reruns whatever query the SearchView still holds, so reopening the bar shows the
                // same filtered results.
                searchDnsList(searchText, invisible);
            }
        });

        //option menu
        menuOptionLayout = findViewById(R.id.menu_option_layout);
        menuOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built anew on each tap and anchored to the option button; only the add item
                // acts, and every item click is reported as handled.
                PopupMenu popupMenu = new PopupMenu(context, menuOptionLayout);
                MenuInflater popupMenuInflater = popupMenu.getMenuInflater();
                popupMenuInflater.inflate(R.menu.dns_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Log.d("sample_dnschanger", TAG_PREFIX + "selectMenuItem: " + item.getItemId());
                        switch (item.getItemId()) {
                            case android.R.id.home:
                                break;

                            case R.id.menu_add_dns:
                                showDnsEditDialog(null);
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        TextView donateDescTv = findViewById(R.id.donate_tip_card_description_tv);
        if (donateDescTv != null) {
            // The text before the first "%s" gives the offset of the placeholder, and the image
            // span covers its two characters so the icon replaces it. For example, "Tap %s to
            // give" gives parts[0] "Tap ", so the span runs from 4 to 6. The string must contain
            // "%s", or the span would end past the text.
            String[] parts = getResources().getString(R.string.donate_description).split("%s");
            SpannableStringBuilder spannableString = new SpannableStringBuilder(getResources().getString(R.string.donate_description));
            spannableString.setSpan(new ImageSpan(this, R.drawable.ic_donate, ImageSpan.ALIGN_BOTTOM), parts[0].length(), parts[0].length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            donateDescTv.setText(spannableString);
        }

        donateTipCardLayout = findViewById(R.id.donate_tip_card_layout);
        // Only turned visible here; onResume recomputes the visibility both ways.
        if (settings.shouldShowDonateTip()) {
            donateTipCardLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.donate_tip_card_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the card stores the dismissal, so it stays hidden on later resumes and
                // launches.
                settings.setDonateTipVisible(false);
                donateTipCardLayout.setVisibility(View.GONE);
            }
        });
        donateTipCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BillingActivity.class));
            }
        });

        menuDonateLayout = findViewById(R.id.menu_donate_layout);
        // Unlike a tap on the card itself, the donate menu also clears the tip flag.
        menuDonateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, BillingActivity.class));
                settings.setDonateTipVisible(false);
            }
        });


        adsHelper = new AdsHelper(null);
        // The banner decision is made once at creation; later changes come through prefsObserver
        // and onConfigurationChanged.
        boolean shouldShowBannerAd = adsHelper.shouldShowBanner(context, settings);
        adsHelper.showBanner(this, shouldShowBannerAd, false);

        // Shown only once, because the flag is cleared right after the toast.
        if (settings.shouldShowAdsCard()) {
            Toast.makeText(context, R.string.show_ads_card_description, Toast.LENGTH_LONG).show();
            settings.setShowAdsCard(false);
        }

        // Descendant notification is on, so per-key URIs under the preferences URI, which carry
        // key and value segments, reach prefsObserver.
        context.getContentResolver().registerContentObserver(
                DnsContract.PREFERENCES_URI,
                true, prefsObserver);


        //load all dns list at creation
        searchDnsList(null, false);
    }


    /**
     * A single id shared by every search, so each restartLoader call replaces the previous search
     * instead of running alongside it.
     */
    private static final int DNS_SEARCH_LOADER_INITIAL_ID = 0x01;

    /**
     * A null query loads every entry, "" loads nothing, and any other text filters. With invisible
     * set, the list and the empty view are hidden until results arrive.
     */
    public final void searchDnsList(String query, boolean invisible) {
        Log.d("sample_dnschanger", TAG_PREFIX + "searchDnsList:" + query + ",invisible=" + invisible);
        //Stop the current searching task
        Loader loader = getLoaderManager().getLoader(DNS_SEARCH_LOADER_INITIAL_ID);
        // A started loader is destroyed before the new request, so results for an old query are
        // not delivered after the new one.
        if (loader != null && loader.isStarted()) {
            getLoaderManager().destroyLoader(DNS_SEARCH_LOADER_INITIAL_ID);
        }
        if (invisible) {
            dnsListView.setVisibility(View.INVISIBLE);
            noItemsLayout.setVisibility(View.GONE);
        }

        // Returns after the optional hiding, so an empty query never touches the database and the
        // adapter keeps its last list.
        if ("".equals(query)) {
            return;
        }
        Bundle queryBundle = new Bundle();
        // onCreateLoader reads the query back from this key; a null query goes through as null and
        // becomes the full listing.
        queryBundle.putString("search_query", query);
        getLoaderManager().restartLoader(DNS_SEARCH_LOADER_INITIAL_ID, queryBundle, this);
    }

@Override
public void onSaveInstanceState(Bundle outState) {
    // The flag is written only while the search view is expanded, and onCreate restores the bar
    // from it.
    if (searchView != null && !searchView.isIconified()) {
        android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onSaveInstanceState: searchView is visible");
        outState.putBoolean("search_view_visible", true);
    }
    super.onSaveInstanceState(outState);
}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // While the search view is open, back closes the search instead of leaving the activity.
        if (!searchView.isIconified()) {
            // The first call clears the query, the second one collapses the view
            searchView.setIconified(true);
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
        try {
            // Leaves without a transition animation; any exception is logged and the back
            // navigation still goes ahead.
            overridePendingTransition(0, 0);
        }
        catch (Exception e) {
            android.util.Log.e("sample_dnschanger"
                    , TAG_PREFIX + ".overridePendingTransition: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onResume: back=" + false);
        // Recomputed on every resume, so a tip setting changed on another screen applies on
        // return.
        donateTipCardLayout.setVisibility(settings.shouldShowDonateTip() ? View.VISIBLE : View.GONE);

        // Disposes the previous helper first, so each resume starts with one new connection. If
        // the constructor or connect throws, the error is only logged.
        stopBillingHelper();
        try {
            billingHelper = new BillingHelper(context,
                    TAG_PREFIX,
                    new BillingSetupListener(this));

            billingHelper.connect(null, null, new PurchaseListener(this), new ErrorListener(this));
        } catch (Exception e) {
            android.util.Log.e("sample_dnschanger", TAG_PREFIX + "initBillingHelper: " + e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onPause");
        // The billing helper lives only between onResume and onPause.
        stopBillingHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onDestroy");
        // The observer is nulled after unregistering, so a second pass skips the unregister call.
        if (prefsObserver != null) {
            getContentResolver().unregisterContentObserver(prefsObserver);
            prefsObserver = null;
        }
        if (adsHelper != null) {
            adsHelper.destroy();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when the orientation differs from the one the ads helper holds and the banner
        // is visible. It then reshows the banner using shouldShowAds.
        if (adsHelper != null && adsHelper.orientation != newConfig.orientation) {
            android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onConfigurationChanged");
            if (adsHelper.bannerVisible) {
                adsHelper.showBanner(this, settings.shouldShowAds(), false);
            }
        }
    }

    /**
     * A null argument opens an empty add dialog; an entry opens an edit dialog prefilled from its
     * fields, with a Delete button. Save is enabled only while the preferred IP is valid and the
     * alternate IP is empty or valid.
     */
    public final void showDnsEditDialog(final DnsEntry editingDns) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View editView = factory.inflate(R.layout.dns_edit_view, null);
        TextView dialogTitle = editView.findViewById(R.id.dns_dialog_title);
        final EditText dnsNameText = editView.findViewById(R.id.dns_name_text);
        final EditText preferredText = editView.findViewById(R.id.preferred_dns_text);
        final EditText alternateText = editView.findViewById(R.id.alternate_dns_text);

        if (editingDns != null) {
            dialogTitle.setText(R.string.edit_dns);
            dnsNameText.setText(editingDns.name);
            // Puts the cursor at the end of each prefilled field so the user can append straight
            // away.
            dnsNameText.setSelection(dnsNameText.getText().length());
            preferredText.setText(editingDns.preferredIp);
            preferredText.setSelection(preferredText.getText().length());
            alternateText.setText(editingDns.alternateIp);
            alternateText.setSelection(alternateText.getText().length());
        }
        else {
            dialogTitle.setText(R.string.add_dns);
            // The activated state marks a field as invalid in the watchers below, so an empty
            // preferred field starts out marked.
            preferredText.setActivated(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(editView)
                .setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dnsName = dnsNameText.getText().toString();
                        String preferredIp = preferredText.getText().toString();
                        String alternateIp = alternateText.getText().toString();

                        // Built from the typed values, and used both for the duplicate check and,
                        // in edit mode, for the new selected id.
                        DnsEntry newDns = new DnsEntry(dnsName
                                , preferredIp
                                , alternateIp);

                        boolean success;
                        if (editingDns != null) {
                            // An edit is stored only when no entry equal to the new values exists;
                            // otherwise nothing is saved, and unlike the add path no toast
                            // appears.
                            if (!dnsDatabase.contains(newDns)) {
                                success = dnsDatabase.update(editingDns, dnsName
                                        , preferredIp
                                        , alternateIp
                                        , System.currentTimeMillis());
                            }
                            else {
                                success = false;
                            }

                        }
                        else {
                            if (!dnsDatabase.contains(newDns)) {
                                // New entries get their edit time here; updates pass their own
                                // timestamp to update.
                                newDns.lastEditTime = System.currentTimeMillis();
                                success = dnsDatabase.insert(false, newDns);
                            }
                            else {
                                Toast.makeText(context, context.getString(R.string.this_dns_already_added), Toast.LENGTH_SHORT).show();
                                success = false;
                            }
                        }
                        if (success) {
                            if (editingDns != null) {
                                String selectedDnsId = settings.getSelectedDnsId();
                                // If the edited entry was the selected one, the selection moves to
                                // the new entry's id and the activity finishes with change type 1;
                                // a delete uses type 2.
                                if (selectedDnsId != null && selectedDnsId.equals(editingDns.getId())) {
                                    settings.setString("selected_dns_id", newDns.getId());
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("selected_dns_change_type", 1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            // The refresh keeps the current filter when the search bar is open,
                            // and otherwise reloads every entry.
                            if (searchVisible) {
                                CustomDnsActivity.this.searchDnsList(CustomDnsActivity.this.searchView.getQuery().toString(), false);
                            }
                            else {
                                CustomDnsActivity.this.searchDnsList(null, false);
                            }
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });
        if (editingDns != null) {
            // The Delete button exists only in edit mode, because it needs an existing entry.
            builder.setNeutralButton(context.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dnsDatabase.delete(editingDns)) {
                        //clear the selected DNS when the deleted DNS was the selected one
                        String selectedDnsId = settings.getSelectedDnsId();
                        if (selectedDnsId != null && selectedDnsId.equals(editingDns.getId())) {
                            // Clears the stored selection so no selected id points to the deleted
                            // entry.
                            settings.setString("selected_dns_id", null);
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("selected_dns_change_type", 2);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        //refresh list
                        if (searchVisible) {
                            CustomDnsActivity.this.searchDnsList(CustomDnsActivity.this.searchView.getQuery().toString(), false);
                        }
                        else {
                            CustomDnsActivity.this.searchDnsList(null, false);
                        }
                    }
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Runs after show, because the dialog's buttons do not exist until it is shown; getButton
        // below depends on the same order.
        ViewUtils.apply(dialog);
        final Button okBt = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (editingDns == null) {
            // In add mode, Save starts disabled until the watchers accept a preferred IP; in edit
            // mode it starts enabled.
            okBt.setEnabled(false);
            // Focuses the name field and asks for the soft keyboard only when the focus request
            // succeeds.
            if (dnsNameText.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(dnsNameText, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        preferredText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Matches exactly one character inserted at the end when that character is a
                    // dot. For "8.8" plus ".", s is "8.8.", start is 3, the length is 4, before is
                    // 0 and count is 1, so the text is set again and the cursor goes to 4. The
                    // setText call fires this method again with start 0 and before 4, which fails
                    // the check, so it does not loop.
                    if (s.toString().endsWith(".")
                            && start == s.length() - 1
                            && before == 0
                            && count == 1) {
                        //re-set the text when a dot is typed at the end
                        preferredText.setText(s.toString());
                        preferredText.setSelection(start + 1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = false;
                // A valid preferred IP clears its invalid mark; an invalid one sets the mark and
                // keeps Save disabled.
                if (IpValidator.isValid(s.toString(), false)) {
                    preferredText.setActivated(false);
                    enabled = true;
                }
                else {
                    preferredText.setActivated(true);
                }
                if (enabled) {
                    enabled = false;
                    // The alternate IP is optional: an empty field passes, and a non-empty one
                    // must be valid too.
                    String alternateIp = alternateText.getText().toString();
                    if (!TextUtils.isEmpty(alternateIp)) {
                        if (IpValidator.isValid(alternateIp, false)) {
                            enabled = true;
                        }
                    }
                    else {
                        enabled = true;
                    }
                }
                okBt.setEnabled(enabled);
            }
        });
        alternateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Does the same end-of-text dot handling as the preferred field, with the same
                    // single re-entry that stops itself.
                    if (s.toString().endsWith(".")
                            && start == s.length() - 1
                            && before == 0
                            && count == 1) {
                        //re-set the text when a dot is typed at the end
                        alternateText.setText(s.toString());
                        alternateText.setSelection(start + 1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = false;
                // An empty alternate field clears its invalid mark and counts as acceptable.
                String alternateIp = s.toString();
                if (!TextUtils.isEmpty(alternateIp)) {
                    if (IpValidator.isValid(alternateIp, false)) {
                        alternateText.setActivated(false);
                        enabled = true;
                    }
                    else {
                        alternateText.setActivated(true);
                    }
                }
                else {
                    alternateText.setActivated(false);
                    enabled = true;
                }
                if (enabled) {
                    // Both watchers apply the same rule, so Save is right whichever field changed
                    // last.
                    enabled = IpValidator.isValid(preferredText.getText().toString(), false);
                }
                okBt.setEnabled(enabled);
            }
        });

    }

    @Override
    public Loader<ArrayList<DnsEntry>> onCreateLoader(int id, Bundle bundle) {
        String query = null;
        if (id == DNS_SEARCH_LOADER_INITIAL_ID) {
            if (bundle != null) {
                query = bundle.getString("search_query");
            }
            android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onCreateLoader: SearchDnsTaskLoader:" + query);
            return new DnsSearchLoader(context, query);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data is the ArrayList returned by DnsSearchLoader.loadInBackground.
        ArrayList<DnsEntry> list = (ArrayList<DnsEntry>) data;
        android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onLoadFinished:" + (loader != null ? loader.getId() : null));
        if (loader instanceof DnsSearchLoader) {
            boolean isInitSearch = true;
            // A null loader query marks the full listing, the only case in which an empty result
            // shows the empty-state layout.
            if (((DnsSearchLoader) loader).query != null) {
                isInitSearch = false;
            }

            // Replaces the adapter's list with the loader's own list object.
            dnsAdapter.items = list;
            dnsAdapter.a.b();
            if (dnsAdapter.items != null && dnsAdapter.items.size() > 0) {
                dnsListView.setVisibility(View.VISIBLE);
                noItemsLayout.setVisibility(View.GONE);
            }
            else {
                // An empty filtered result leaves the visibility as it was, so a search with no
                // matches does not show the empty-state layout.
                if (isInitSearch) {
                    dnsListView.setVisibility(View.GONE);
                    noItemsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing is cleared on reset, so the adapter keeps showing its last list.
        android.util.Log.d("sample_dnschanger", TAG_PREFIX + "onLoaderReset:" + (loader != null ? loader.getId() : null));
    }


}
