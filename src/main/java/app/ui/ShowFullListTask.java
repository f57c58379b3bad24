package app.ui;

/**
 * The last step of a stepwise list reveal (kind 5): once the screen is full, the adapter takes the
 * whole list at once, so the rows below the first screenful are there too.
 */
public final class ShowFullListTask implements Runnable {
    public final int kind;
    public final Object target;

    public ShowFullListTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // target must be a ListRefreshTask whose owner is an AppListAdapter; anything else throws
        // ClassCastException. kind is not read.
        ListRefreshTask task = (ListRefreshTask) target;
        AppListAdapter adapter = (AppListAdapter) task.owner;
        AppListAdapter.updateList(adapter, adapter.filter, task.items, true, task.refresh);
    }
}
