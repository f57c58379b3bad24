/*
 * Runs an app search on a background thread through AsyncTaskLoader, and every start forces a new
 * load. A non-empty query matches rows whose name or uid contains the text, ranking prefix matches
 * first. If that finds no rows, a second pass searches package names. Each readable row becomes an
 * AppEntry, and the list is returned, empty if nothing matched or the query failed.
 */
package app.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import dev.soldavo.android.dnschanger.MainActivity;
import app.data.AppRepository;
import app.data.ProviderUris;
import model.AppEntry;
import logging.ExceptionLogger;
import logging.Logger;

import java.util.ArrayList;

/**
 * Loads apps from the content provider, optionally filtered by query. An empty query returns the
 * recent apps.
 */
public final class AppSearchLoader extends AsyncTaskLoader {

    public static final String TAG;

    /**
     * Read once at the start of each load; null or empty returns recent apps.
     */
    public String query;
    public boolean invisible = false;

    @Override
    public final Object loadInBackground() {
        Logger.info(TAG + "loadInBackground");
        AppRepository repository = new AppRepository(getContext());
        String search = query;
        if (TextUtils.isEmpty(search)) {
            return repository.searchRecentApps();
        }
        // quotes are doubled so the text stays inside the SQL string literals
        search = search.replace("'", "''");
        Uri uri = ProviderUris.APPS_URI;
        ArrayList list = new ArrayList();
        String selection = "name LIKE '%" + search + "%' OR uid LIKE '%" + search + "%'";
        // Each "LIKE 'q%' DESC" term sorts prefix matches (1) ahead of other matches (0), name
        // prefix before uid prefix. For query "cal", "Calendar" comes before "Local Cal".
        String sortOrder = "name LIKE '" + search + "%' DESC, uid LIKE '" + search + "%' DESC";
        // set when the name/uid search finds nothing, so the package name is searched next
        boolean searchPackages = false;
        // There are at most two passes. The second runs only when the first gave a null cursor or
        // no rows. If the query throws, searchPackages stays false and the loop ends.
        for (int pass = 0; pass < 2; pass++) {
            if (searchPackages) {
                selection = "package LIKE '%" + search + "%'";
                sortOrder = "package LIKE '" + search + "%' DESC";
            }
            try (Cursor cursor = repository.context.getContentResolver().query(uri, null, selection, null, sortOrder)) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        try {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            long appId = cursor.getInt(cursor.getColumnIndex("app_id"));
                            int uid = cursor.getInt(cursor.getColumnIndex("uid"));
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String packageName = cursor.getString(cursor.getColumnIndex("package"));
                            String summary = cursor.getString(cursor.getColumnIndex("summary"));
                            boolean isSystem = cursor.getInt(cursor.getColumnIndex("is_system")) == 1;
                            boolean isLaunchable = cursor.getInt(cursor.getColumnIndex("is_launchable")) == 1;
                            AppEntry entry = new AppEntry(id, appId, uid, name, packageName, summary, isSystem, isLaunchable);
                            entry.useVpn = cursor.getInt(cursor.getColumnIndex("use_vpn")) == 1;
                            entry.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                            entry.selectedLastTime = cursor.getLong(cursor.getColumnIndex("selected_last_time"));
                            list.add(entry);
                        } catch (Exception e) {
                            // rows that cannot be read are skipped
                        }
                    } while (cursor.moveToNext());
                } else {
                    // A null cursor counts as no rows, so it also triggers the package-name pass.
                    searchPackages = true;
                }
            } catch (Exception e) {
                ExceptionLogger.logError(new StringBuilder(), AppRepository.TAG, "searchApps: ", e);
            }
            if (!searchPackages) {
                break;
            }
        }
        return list;
    }

    @Override
    public final void onReset() {
        ExceptionLogger.logDebug(new StringBuilder(), TAG, "onReset");
        super.onReset();
    }

    @Override
    public final void onStartLoading() {
        Logger.info(TAG + "onStartLoading");
        // Every start triggers a new background load.
        forceLoad();
    }

    @Override
    public final void onStopLoading() {
        ExceptionLogger.logDebug(new StringBuilder(), TAG, "onStopLoading");
        super.onStopLoading();
    }

    public AppSearchLoader(Context context) {
        super(context);
    }

    static {
        // Prefix for this loader's log lines.
        TAG = "MainActivity: " + AppSearchLoader.class.getSimpleName() + ":";
    }


}
