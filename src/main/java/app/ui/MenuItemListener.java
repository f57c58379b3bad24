/*
 * Handles popup menu item clicks for two screens. Kind 0 serves MainActivity's options menu,
 * reached through the MainClickListener that built it. Every other kind serves CustomDnsActivity,
 * reached through a CustomDnsClickListener. Every click returns true, marking it as consumed, even
 * for item ids that are not handled.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;
import dns.ui.CustomDnsClickListener;

import logging.Logger;

public final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final View.OnClickListener listener;

    public MenuItemListener(View.OnClickListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int kind = this.kind;
        View.OnClickListener listener = this.listener;
        switch (kind) {
            case 0:
                MainClickListener mainClickListener = (MainClickListener) listener;
                MainActivity activity = mainClickListener.activity;
                Logger.debug("MainActivity: selectMenuItem: " + item.getItemId());

                switch (item.getItemId()) {
                    case R.id.menu_select_all:
                        activity.swipeRefreshLayout.setRefreshing(true);
                        // The refresh indicator is turned on first. A positive return from
                        // setUseVpnForAll reloads the list and reconnects the VPN when
                        // getVpnStatus() is 1; a return of 0 or less just turns the indicator off
                        // again.
                        if (activity.recentAppsStore.setUseVpnForAll(true) > 0) {
                            activity.updateAppList(false, true, true);
                            if (activity.settings.getVpnStatus() == 1) {
                                activity.reconnectVpn();
                            }
                            break;
                        } else {
                            activity.swipeRefreshLayout.setRefreshing(false);
                            break;
                        }
                    case R.id.menu_deselect_all:
                        activity.swipeRefreshLayout.setRefreshing(true);
                        // Same flow as select-all, with the per-app flag set to false.
                        if (activity.recentAppsStore.setUseVpnForAll(false) > 0) {
                            activity.updateAppList(false, true, true);
                            if (activity.settings.getVpnStatus() == 1) {
                                activity.reconnectVpn();
                            }
                            break;
                        } else {
                            activity.swipeRefreshLayout.setRefreshing(false);
                        }
                        break;
                    case R.id.menu_show_on_top:
                        int selectedShowOption = activity.settings.getInt("show_on_top");
                        // A stored -1 is treated as 1, then 0 and 1 swap; for example, -1 becomes
                        // 1 and writes 0. Any other stored value is left as it is.
                        if (selectedShowOption == -1) {
                            selectedShowOption = 1;
                        }
                        if (selectedShowOption == 0) {
                            activity.settings.putValue("show_on_top", Integer.toString(1));
                        } else if (selectedShowOption == 1) {
                            activity.settings.putValue("show_on_top", Integer.toString(0));
                        }
                        activity.refreshSortMenu();
                        // The list is reloaded unless the selected show option is 1.
                        if (activity.settings.getSelectedShowOption() == 1) {
                            break;
                        } else {
                            activity.updateAppList(true, false, false);
                            break;
                        }
                    case R.id.menu_show_all_apps:
                    case R.id.menu_show_recent_apps:
                    case R.id.menu_show_only_system_apps:
                    case R.id.menu_show_only_launchable_apps:
                        activity.selectShowOption(item.getItemId());
                        break;
                    case android.R.id.home:
                        break;
                    case R.id.menu_sort_by_uid:
                        // Sorting is stored as the column name "uid" or "name". The menu is then
                        // refreshed and the list reloaded so both reflect it.
                        activity.settings.putValue("sort_by_column", "uid");
                        activity.refreshSortMenu();
                        activity.updateAppList(true, false, false);
                        break;
                    case R.id.menu_sort_by_name:
                        activity.settings.putValue("sort_by_column", "name");
                        activity.refreshSortMenu();
                        activity.updateAppList(true, false, false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Reached for every kind but 0; listener must be a CustomDnsClickListener.
                CustomDnsClickListener customDnsClickListener = (CustomDnsClickListener) listener;
                CustomDnsActivity customDnsActivity = customDnsClickListener.activity;
                Logger.debug("CustomDnsActivity:selectMenuItem: " + item.getItemId());

                switch (item.getItemId()) {
                    case R.id.menu_add_dns:
                        // Passes null rather than an existing entry, unlike the row click in
                        // ClickDispatcher.
                        customDnsActivity.showDnsDialog(null);
                        break;
                    case android.R.id.home:
                        break;
                    default:
                        break;
                }
                break;
        }
        return true;
    }
}
