/*
 * Closes the search views on two screens: kind 0 handles MainActivity and any other kind handles
 * CustomDnsActivity. When search is open, it clears the search flag, shows the action bar again
 * and hides the search layout. It then destroys the search loader and reloads the unfiltered list.
 * It returns false in both cases, so SearchView still performs its default close handling.
 */
package app.ui;

import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;

import billing.BaseActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;

import logging.Logger;

public final class SearchCloseListener implements SearchView.OnCloseListener {
   public final int kind;
   public final BaseActivity host;

   public SearchCloseListener(BaseActivity host, int kind) {
      this.kind = kind;
      this.host = host;
   }

   @Override
   public final boolean onClose() {
      switch (this.kind) {
         case 0:
            MainActivity mainActivity = (MainActivity)host;
            // Nothing happens unless search is open, so repeated close events do no extra work.
            if (mainActivity.searchPending) {
               mainActivity.searchPending = false;
               mainActivity.appBarLayout.setVisibility(View.VISIBLE);
               LinearLayoutManager manager = mainActivity.layoutManager;
               // The layout manager may not exist yet, so the reverse layout is reset only when it
               // does.
               if (manager != null) {
                  manager.setReverseLayout(false);
               }

               mainActivity.searchViewLayout.setVisibility(View.GONE);
               mainActivity.searchView.setEnabled(false);
               Logger.debug("MainActivity: SearchView.onClose");

               // Loader 2 is the AppSearchLoader created in AppLoaderCallbacks. Destroying it
               // before the reload keeps its results from reaching onLoadFinished.
               mainActivity.getLoaderManager().destroyLoader(2);
               mainActivity.updateAppList(true, false, false);
            }

            return false;
         default:
            CustomDnsActivity customDnsActivity = (CustomDnsActivity)host;
            if (customDnsActivity.searchViewVisible) {
               customDnsActivity.searchViewVisible = false;
               customDnsActivity.customDnsActionBar.setVisibility(View.VISIBLE);
               customDnsActivity.searchViewLayout.setVisibility(View.GONE);
               customDnsActivity.searchView.setEnabled(false);
               Logger.debug("CustomDnsActivity:SearchView.onClose");

               // CustomDnsActivity uses loader id 1 for its search. A null query with false then
               // lists every entry again.
               customDnsActivity.getLoaderManager().destroyLoader(1);
               customDnsActivity.searchDnsList(null, false);
            }

            return false;
      }
   }
}
