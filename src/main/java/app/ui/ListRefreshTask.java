/*
 * A Runnable with two modes, fixed by the constructor. The MainActivity constructor (mode 0)
 * starts refilling the activity's adapter from index 0. The AppListAdapter constructor (mode 1)
 * finishes an adapter update by showing the list, ending the activity's update and posting a
 * ShowFullListTask. owner holds either the activity or the adapter, and mode decides which cast
 * run applies.
 */
package app.ui;

import android.view.View;

import dev.soldavo.android.dnschanger.MainActivity;
import model.AppEntry;

import java.util.ArrayList;

public final class ListRefreshTask implements Runnable {
    // 0: refill the activity's adapter; otherwise finish the adapter's update
    public final int mode;
    /**
     * run casts owner according to mode, so the constructors keep the two paired; a mismatch would
     * throw ClassCastException.
     */
    public final Object owner;
    public final ArrayList<AppEntry> items;
    public final boolean animate;
    public final boolean refresh;

    public ListRefreshTask(final MainActivity activity, final ArrayList<AppEntry> items, final boolean animate,
                           final boolean refresh) {
        this.mode = 0;
        this.owner = activity;
        this.items = items;
        this.animate = animate;
        this.refresh = refresh;
    }

    public ListRefreshTask(final AppListAdapter adapter, final boolean animate, final boolean refresh,
                           final ArrayList<AppEntry> items) {
        this.mode = 1;
        this.owner = adapter;
        this.animate = animate;
        this.refresh = refresh;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                AppListAdapter adapter = ((MainActivity) owner).appListAdapter;
                // If the activity has no adapter yet, nothing happens and the update is not
                // finished by this task.
                if (adapter != null)
                    AppListAdapter.updateListAt(0, adapter, null, items, animate, refresh);
                break;
            }
            default: {
                AppListAdapter adapter = (AppListAdapter) owner;
                // Without animation, the list scrolls to the top before it is shown.
                if (!animate)
                    adapter.activity.appsListView.scrollToPosition(0);
                adapter.activity.appsListView.setVisibility(View.VISIBLE);
                adapter.activity.finishUpdate(refresh);
                // ShowFullListTask gets 5 and this task. A zero delay still queues it behind work
                // already posted to the list view, so it runs after the list is shown.
                adapter.activity.appsListView.postDelayed(new ShowFullListTask(5, this), 0L);
                break;
            }
        }
    }
}
