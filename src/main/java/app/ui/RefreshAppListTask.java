package app.ui;

import android.view.View;

/**
 * Final step of a list update: shows the list and reports completion.
 */
public final class RefreshAppListTask implements Runnable {
    public final AppListAdapter adapter;
    public final boolean animate;
    public final boolean refresh;

    public RefreshAppListTask(final AppListAdapter adapter, final boolean animate, final boolean refresh) {
        this.adapter = adapter;
        this.animate = animate;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        // The list scrolls to the top only when not animating, before it is made visible.
        if (!animate) {
            adapter.activity.appsListView.scrollToPosition(0);
        }
        adapter.activity.appsListView.setVisibility(View.VISIBLE);
        adapter.activity.finishUpdate(refresh);
    }
}
