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
        // c0 is called only when not animating, before the list is made visible.
        if (!animate) {
            adapter.activity.appsListView.c0();
        }
        adapter.activity.appsListView.setVisibility(View.VISIBLE);
        adapter.activity.finishUpdate(refresh);
    }
}
