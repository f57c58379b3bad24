/*
 * A Runnable that refills the activity's app list adapter from the given entries with no package
 * name. It then always tells the activity that the update has finished, passing the scroll flag.
 */
package app.ui;

import dev.soldavo.android.dnschanger.MainActivity;
import model.AppEntry;

import java.util.ArrayList;

public final class AppListUpdateTask implements Runnable {

    public final MainActivity activity;
    public final ArrayList<AppEntry> items;
    public final boolean animate;
    public final boolean refresh;
    public final boolean scroll;

    public AppListUpdateTask(final MainActivity activity, final ArrayList<AppEntry> items,
                             final boolean animate, final boolean refresh, final boolean scroll) {
        this.activity = activity;
        this.items = items;
        this.animate = animate;
        this.refresh = refresh;
        this.scroll = scroll;
    }

    @Override
    public final void run() {
        AppListAdapter adapter = activity.appListAdapter;
        // If the activity has no adapter yet, the list step is skipped, but finishUpdate still
        // runs, so the update is ended either way.
        if (adapter != null)
            AppListAdapter.updateList(adapter, null, items, animate, refresh);
        activity.finishUpdate(scroll);
    }
}
