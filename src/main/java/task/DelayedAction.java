package task;

import android.view.View;

import java.util.ArrayList;

import app.ui.AppListAdapter;
import dev.soldavo.android.dnschanger.MainActivity;

/**
 * Shows a search result on the app list after a delay (kind 1): the adapter takes the result, and
 * the list is shown in place of the empty state.
 */
public final class DelayedAction implements Runnable {
    public final MainActivity activity;
    public final String query;
    public final ArrayList apps;
    public final int kind;
    public final boolean animate;

    public DelayedAction(MainActivity activity, String query, ArrayList apps, int kind, boolean animate) {
        this.activity = activity;
        this.query = query;
        this.apps = apps;
        this.kind = kind;
        this.animate = animate;
    }

    @Override
    public final void run() {
        // Changes views, so it must run on the main thread.
        AppListAdapter adapter = activity.appListAdapter;
        // With no adapter yet, the result is dropped, but the list is still shown over the empty
        // state.
        if (adapter != null)
            AppListAdapter.updateList(adapter, query, apps, animate, false);
        activity.swipeRefreshLayout.setVisibility(View.VISIBLE);
        activity.noItemsLayout.setVisibility(View.GONE);
    }
}
