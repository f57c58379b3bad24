package app.ui;

import android.os.Bundle;

import dev.soldavo.android.dnschanger.MainActivity;

/**
 * Starts a search of the app list: restarts loader 2 (AppSearchLoader) with the query and whether
 * the search runs while the list is hidden.
 */
public final class SearchAppListTask implements Runnable {
    public final MainActivity activity;
    public final String query;
    public final boolean invisible;

    public SearchAppListTask(MainActivity activity, String query, boolean invisible) {
        this.activity = activity;
        this.query = query;
        this.invisible = invisible;
    }

    @Override
    public final void run() {
        Bundle bundle = new Bundle();
        bundle.putString("search_query", query);
        bundle.putBoolean("invisible", invisible);
        // restartLoader replaces any loader already on id 2, so only the latest query's search
        // delivers results.
        activity.getLoaderManager().restartLoader(2, bundle, activity.appListLoaderCallbacks);
    }
}
