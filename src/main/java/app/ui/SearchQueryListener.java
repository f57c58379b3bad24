/*
 * Passes search text to the host screen's search method: kind 0 goes to
 * MainActivity.searchAppList, and any other kind goes to CustomDnsActivity.searchDnsList.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.SearchView;

import billing.BaseActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;

public final class SearchQueryListener implements SearchView.OnQueryTextListener {
   public final int kind;
   public final BaseActivity host;

   public SearchQueryListener(BaseActivity host, int kind) {
      this.kind = kind;
      this.host = host;
   }

   @Override
   public final boolean onQueryTextChange(String newText) {
      int kind = this.kind;
      BaseActivity host = this.host;
      switch (kind) {
         case 0:
            ((MainActivity)host).searchAppList(newText, TextUtils.isEmpty(newText));
            break;
         default:
            ((CustomDnsActivity)host).searchDnsList(newText, TextUtils.isEmpty(newText));
      }
      // Returning false tells SearchView the listener did not consume the change.
      return false;
   }

   @Override
   public final boolean onQueryTextSubmit(String query) {
      int kind = this.kind;
      BaseActivity host = this.host;
      switch (kind) {
         case 0:
            ((MainActivity)host).searchAppList(query, false);
            ((MainActivity)host).searchView.clearFocus();
            break;
         default:
            ((CustomDnsActivity)host).searchDnsList(query, false);
            ((CustomDnsActivity)host).searchView.clearFocus();
      }
      return false;
   }
}
