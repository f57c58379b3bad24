/*
 * Handles the check box on each row. The new state is written to the entry and stored by uid in
 * recentAppsStore along with the selection time. It is then copied to every listed entry sharing
 * that uid and shown either by recolouring this row's name or by redrawing the whole list. When
 * the VPN status is 1, the VPN is reconnected after each toggle.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.TextView;

import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;
import model.AppEntry;

public final class AppSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final AppListAdapter adapter;
    public final AppEntry item;
    public final AppViewHolder holder;

    public AppSwitchListener(final AppListAdapter adapter, final AppEntry item, final AppViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        TextView name = holder.name;
        boolean isNotify = false;
        item.useVpn = isChecked;
        MainActivity activity = adapter.activity;
        // The state is stored per uid, not per package. The false argument is passed unchanged to
        // setUseVpnForUid.
        activity.recentAppsStore.setUseVpnForUid(item.uid, false, isChecked);
        activity.recentAppsStore.updateSelectedTime(item.packageName, System.currentTimeMillis());
        // Several packages can share one uid. For example, two packages with uid 10050 both take
        // the new state, and a match with a different package name sets isNotify, so every row is
        // redrawn.
        for (AppEntry appEntry : adapter.apps) {
            if (appEntry.uid == item.uid) {
                appEntry.useVpn = isChecked;
                if (!appEntry.packageName.equals(item.packageName)) {
                    isNotify = true;
                }
            }
        }
        // When only this row changed, recolouring its name avoids a full notifyDataSetChanged. An
        // unchecked entry uses the unblocked colour.
        if (isNotify) {
            adapter.notifyDataSetChanged();
        } else {
            if (!item.useVpn) {
                name.setTextColor(activity.activityContext.getResources().getColor(R.color
                        .list_view_item_1st_line_unblocked_text_color));
            } else {
                name.setTextColor(activity.activityContext.getResources().getColor(R.color
                        .list_view_item_1st_line_text_color));
            }
        }
        if (activity.settings.getVpnStatus() == 1) {
            activity.reconnectVpn();
        }
    }
}
