/*
 * Backs the main screen's app RecyclerView with AppEntry rows, using each entry's id as a stable
 * item id. updateList swaps in a whole list at once. updateListAt restarts the list at index 0 and
 * posts one follow-up task to the list view per call, chosen from the index and from whether the
 * last visible position has moved. Binding loads missing icons lazily and caches them on the
 * entry, highlights the first case-insensitive match of filter in the name, and attaches fresh
 * click and switch listeners. cleared is volatile, so a write from any thread is seen by later
 * calls; while it is set, both update methods change nothing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.R;
import app.data.VpnUtils;
import model.AppEntry;
import logging.Logger;

import java.util.ArrayList;

public final class AppListAdapter extends RecyclerView.Adapter {

    public final MainActivity activity;
    public ArrayList<AppEntry> apps;
    /**
     * Last visible adapter position seen by updateListAt. A restart at index 0 sets it to -1,
     * which can never equal a valid position, so the next comparison always takes the else branch.
     */
    public int lastVisibleIndex;
    /**
     * Search text used by onBindViewHolder for highlighting; null or empty shows names plain.
     */
    public String filter;
    public volatile boolean cleared;

    public AppListAdapter(MainActivity activity) {
        lastVisibleIndex = 0;
        apps = new ArrayList();
        cleared = false;
        this.activity = activity;
        if (hasObservers())
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        // With stable ids, RecyclerView matches rows across notifyDataSetChanged by getItemId,
        // which returns each entry's id.
        setHasStableIds(true);
    }

    /**
     * At index 0 a null or empty list returns before anything changes; otherwise the rows are
     * cleared, the list is shown, and lastVisibleIndex becomes -1. Exactly one task is then
     * posted. Example: the first call records a visible position such as 5 and posts AddAppTask
     * for index 0. A later call that still sees 5 posts ListRefreshTask with the whole list.
     */
    public static void updateListAt(int index, AppListAdapter adapter, String filter, ArrayList list, boolean animate, boolean refresh) {
        if (adapter.cleared) {
            Logger.warn("MainActivity: updateList: index=" + index + ": cleared");
            return;
        }
        if (index == 0) {
            if (list == null || list.size() < 1)
                return;
            adapter.filter = filter;
            adapter.lastVisibleIndex = -1;
            if (adapter.apps != null)
                adapter.apps.clear();
            adapter.notifyDataSetChanged();
            adapter.activity.appsListView.setVisibility(View.VISIBLE);
            // Without animation the view jumps to the top so the new list starts at its first row.
            if (!animate)
                adapter.activity.appsListView.scrollToPosition(0);
        }
        NoPredictiveAnimationsLayoutManager layoutManager = adapter.activity.layoutManager;
        // findLastVisibleItemPosition returns -1 when no item is visible; the pos >= 0 test sends
        // that case to the else branch.
        int pos = layoutManager.findLastVisibleItemPosition();
        if (adapter.lastVisibleIndex == pos && pos >= 0) {
            Logger.debug("AppListAdapter: updateList: LastVisibleItemIndex=" + adapter.lastVisibleIndex);
            Runnable task = new ListRefreshTask(adapter, animate, refresh, list);
            adapter.activity.appsListView.post(task);
        } else {
            adapter.lastVisibleIndex = pos;
            Runnable task;
            // AddAppTask is posted while index still points into the list. An index at or past its
            // size posts RefreshAppListTask instead.
            if (index < list.size()) {
                task = new AddAppTask(index, adapter, filter, list, animate, refresh);
            } else {
                task = new RefreshAppListTask(adapter, animate, refresh);
            }
            adapter.activity.appsListView.post(task);
        }
    }


    public static void updateList(final AppListAdapter adapter, String filter, ArrayList list, boolean animate, boolean refresh) {
        if (adapter.cleared) {
            Logger.warn("MainActivity: updateList: cleared");

        }
        else if (list != null && list.size() >= 1) {
            adapter.filter = filter;
            adapter.activity.appsListView.setVisibility(View.VISIBLE);
            // The caller's list object itself becomes the adapter's data, so later changes to that
            // list appear on the next bind.
            adapter.apps = list;
            if (refresh) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            if (!animate)
                adapter.activity.appsListView.scrollToPosition(0);
        } else {
            // INVISIBLE keeps the list view's space in the layout, unlike GONE.
            adapter.activity.appsListView.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public final int getItemCount() {
        if (apps != null)
            return apps.size();
        else
            return 0;
    }

    @Override
    public final long getItemId(int pos) {
        // Positions past the end return -1, the value RecyclerView uses as NO_ID.
        if (apps != null && pos < apps.size())
            return ((AppEntry) apps.get(pos)).id;
        else
            return -1L;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        AppViewHolder holder_ = (AppViewHolder) holder;
        ImageView icon = holder_.icon;
        View divider = holder_.divider;
        TextView note = holder_.note;
        TextView name = holder_.name;
        // A position outside the list leaves the holder exactly as it was last bound.
        if (apps != null && pos < apps.size()) {
            AppEntry entry = (AppEntry) apps.get(pos);
            // Only the last row can show its divider, and only when the layout is reversed (the
            // last row is then drawn at the top). Every other row hides it, because recycled
            // holders may carry a visible divider from an earlier bind.
            if (pos == apps.size() - 1) {
                if (activity.layoutManager != null && activity.layoutManager.getReverseLayout())
                    divider.setVisibility(View.VISIBLE);
                else
                    divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.GONE);
            }
            Drawable icon_ = entry.icon;
            String strName = entry.name;
            // The icon is fetched from PackageManager once and stored on the entry for later
            // binds. If the package lookup throws, the system default app icon is used. If that
            // also throws, null is stored, so the next bind tries again.
            if (icon_ == null) {
                Context context = activity.activityContext;
                String packageName = entry.packageName;
                String tag = VpnUtils.TAG;
                try {
                    icon_ = context.getPackageManager().getApplicationIcon(packageName);
                } catch (Exception ex) {
                    Logger.warn(tag + "getApplicationIcon 1: " + ex);
                    // fall back to the system's default app icon
                    try {
                        icon_ = ContextCompat.getDrawable(context, android.R.mipmap.sym_def_app_icon);
                    } catch (Exception ex2) {
                        Logger.warn(tag + "getApplicationIcon 2: " + ex2);
                        icon_ = null;
                    }
                }
                entry.icon = icon_;
                icon.setImageDrawable(icon_);
            } else {
                icon.setImageDrawable(icon_);
            }
            // The name colour reflects useVpn: entries with it off get the unblocked colour.
            if (!entry.useVpn) {
                name.setTextColor(activity.activityContext.getResources().getColor(R.color.list_view_item_1st_line_unblocked_text_color));
            } else {
                name.setTextColor(activity.activityContext.getResources().getColor(R.color.list_view_item_1st_line_text_color));
            }
            if (TextUtils.isEmpty(filter)) {
                if (strName == null)
                    strName = "";
                name.setText(strName.trim());
            } else {
                if (strName == null)
                    strName = "";
                strName = strName.trim();
                SpannableString spannableString = new SpannableString(strName);
                // Matching lowercases both the name and the filter and highlights only the first
                // occurrence. Example: filter "map" in "Maps Pro" gives index 0, and both spans
                // cover 0..3, "Map". strName is reused to hold the lowercased filter.
                String str = strName.toLowerCase();
                strName = filter.toLowerCase();
                int index = str.indexOf(strName);
                if (index >= 0) {
                    int indexOffset = filter.length() + index;
                    MainActivity activity_ = activity.activityContext;
                    int color;
                    // Resources.getColor with a theme exists from API 23 (M); older versions use
                    // the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        color = ResourcesCompat.getColor(activity_.getResources(), R.color.search_view_text_color, activity_.getTheme());
                    else
                        color = activity_.getResources().getColor(R.color.search_view_text_color);
                    spannableString.setSpan(new ForegroundColorSpan(color), index, indexOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, indexOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                name.setText(spannableString);
            }
            // A null or empty summary hides the second line entirely instead of leaving it blank.
            if (!TextUtils.isEmpty(entry.summary)) {
                note.setVisibility(View.VISIBLE);
                note.setText(entry.summary);
            } else {
                note.setVisibility(View.GONE);
            }
            CompoundButton appSwitch = holder_.appSwitch;
            // The old listener is removed before setChecked, so setting a recycled switch to this
            // entry's state does not fire a listener left from an earlier bind.
            appSwitch.setOnCheckedChangeListener(null);
            appSwitch.setChecked(entry.useVpn);
            // New click and switch listeners are built on every bind so they capture this holder
            // and entry, not ones from a previous binding.
            holder_.layout.setOnClickListener(new ClickDispatcher(this, 1, holder_));

            CompoundButton.OnCheckedChangeListener listener = new AppSwitchListener(this, entry, holder_);
            appSwitch.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against parent for its layout params but not attached, since
        // RecyclerView attaches item views itself.
        LayoutInflater inflater = LayoutInflater.from(activity.activityContext);
        View view = inflater.inflate(R.layout.app_list_item, parent, false);
        RecyclerView.ViewHolder holder = new AppViewHolder(view);
        return holder;
    }

}
