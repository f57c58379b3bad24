/*
 * Turns clicks on MainActivity controls into actions that read and change the activity's fields.
 * Opening search records the search state on the activity and starts a search. The options menu is
 * inflated fresh on each click, and its item references are stored on the activity so
 * refreshSortMenu and later item clicks can reach them. The remaining kinds hide the donate tip,
 * open billing, switch to showing all apps or go back.
 */
package app.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.billing.BillingActivity;

import logging.Logger;

/**
 * kind picks the action: 0 open search, 1 options menu, 2 hide donate tip, 3 open billing, 4 open
 * billing and hide tip, 5 show all apps, any other (6, the back button) goes back.
 */
public final class MainClickListener implements View.OnClickListener {
   public final int kind;
   public final MainActivity activity;

   public MainClickListener(MainActivity mainActivity, int kind) {
      this.kind = kind;
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0:
            String query = this.activity.searchView.getQuery().toString();
            // Worked out before searchPending is set to true. It is therefore true only when
            // search was not already open: a first open passes invisible=true, and a click while
            // search is open passes false.
            boolean invisible = !this.activity.searchPending;
            Logger.debug("MainActivity: onClick: search menu:" + query + ",invisible=" + invisible);

            this.activity.searchPending = true;
            this.activity.appBarLayout.setVisibility(View.GONE);
            this.activity.searchViewLayout.setVisibility(View.VISIBLE);
            this.activity.searchView.setIconified(false);
            this.activity.searchView.setEnabled(true);
            this.activity.searchAppList(query, invisible);
            break;
         case 1:
            PopupMenu popupMenu = new PopupMenu(this.activity.activityContext, this.activity.menuOptionLayout);
            MainActivity host = this.activity;
            MenuInflater inflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            inflater.inflate(R.menu.main_menu, menu);
            // All seven item references are assigned on the activity before refreshSortMenu is
            // called.
            host.sortByUidMenuItem = menu.findItem(R.id.menu_sort_by_uid);
            host.sortByNameMenuItem = menu.findItem(R.id.menu_sort_by_name);
            host.showAllMenuItem = menu.findItem(R.id.menu_show_all_apps);
            host.showRecentMenuItem = menu.findItem(R.id.menu_show_recent_apps);
            host.showSystemMenuItem = menu.findItem(R.id.menu_show_only_system_apps);
            host.showLaunchableMenuItem = menu.findItem(R.id.menu_show_only_launchable_apps);
            host.showOnTopMenuItem = menu.findItem(R.id.menu_show_on_top);
            host.refreshSortMenu();
            // While search is open, all seven sort and show items are disabled; the select and
            // deselect items stay enabled.
            if (host.searchPending) {
               host.sortByUidMenuItem.setEnabled(false);
               host.sortByNameMenuItem.setEnabled(false);
               host.showAllMenuItem.setEnabled(false);
               host.showRecentMenuItem.setEnabled(false);
               host.showSystemMenuItem.setEnabled(false);
               host.showLaunchableMenuItem.setEnabled(false);
               host.showOnTopMenuItem.setEnabled(false);
            }

            // MenuItemListener kind 0 casts this listener back to MainClickListener to reach the
            // activity.
            popupMenu.setOnMenuItemClickListener(new MenuItemListener(this, 0));
            popupMenu.show();
            break;
         case 2: {
            MainActivity activity = this.activity;
            // The setting is saved before the card is hidden, so the tip stays hidden beyond this
            // view.
            activity.settings.setShowDonateTip(false);
            activity.donateTipCardLayout.setVisibility(View.GONE);
            break;
         }
         case 3: {
            MainActivity target = this.activity;
            target.startActivity(new Intent(target.activityContext, BillingActivity.class));
            break;
         }
         case 4: {
            MainActivity activity = this.activity;
            activity.startActivity(new Intent(activity.activityContext, BillingActivity.class));
            // Unlike kind 2, this case saves the setting but leaves the card's visibility
            // unchanged.
            activity.settings.setShowDonateTip(false);
            break;
         }
         case 5:
            Logger.debug("MainActivity: NoItem.AllAppsButton");

            // Takes the same path as choosing "show all apps" from the options menu.
            this.activity.selectShowOption(R.id.menu_show_all_apps);
            break;
         default:
            // Reached for every kind from 6 upward, and for any other value not listed.
            this.activity.onBackPressed();
      }
   }
}
