/*
 * A Runnable step that appends one entry from a source list to the adapter's shown apps and
 * redraws the list. It then hands the next index back to AppListAdapter.updateListAt, so entries
 * are added one per step.
 */
package app.ui;

import model.AppEntry;

import java.util.ArrayList;

public final class AddAppTask implements Runnable {
    public final AppListAdapter adapter;
    public final ArrayList<AppEntry> items;
    public final int index;
    public final String packageName;
    public final boolean animate;
    public final boolean refresh;

    public AddAppTask(final int index, final AppListAdapter adapter, final String packageName,
                      final ArrayList<AppEntry> items, final boolean animate, final boolean refresh) {
        this.adapter = adapter;
        this.items = items;
        this.index = index;
        this.packageName = packageName;
        this.animate = animate;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        // A null apps list stops the chain. Nothing is added and updateListAt is not called again.
        if (adapter.apps != null) {
            // index must be a valid position in items here, or get throws
            // IndexOutOfBoundsException.
            adapter.apps.add(items.get(index));
            adapter.notifyDataSetChanged();
            // index + 1 moves the chain on: after adding item 3 the next call gets 4. The other
            // arguments pass through unchanged.
            AppListAdapter.updateListAt(index + 1, adapter, packageName, items, animate, refresh);
        }
    }
}
