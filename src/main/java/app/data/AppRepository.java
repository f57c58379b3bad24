package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import logging.Logger;
import model.AppEntry;

/**
 * Reads and writes table apps through XProvider (APPS_URI). use_vpn 1 means the app's traffic
 * goes through the VPN (its DNS); "unblocked" apps are those, "blocked" apps bypass it. XProvider
 * sends no change notification for this table, so a change that observers must see is notified
 * here on APPS_URI.
 */
public final class AppRepository {
    public static final String TAG = AppRepository.class.getSimpleName() + ":";

    public final Context context;

    public AppRepository(Context context) {
        this.context = context;
    }

    public int getCount() {
        return count(null, null);
    }

    public int getCountForUid(int uid) {
        return count("uid=?", new String[]{String.valueOf(uid)});
    }

    /**
     * Apps picked by the user at some time, that is with a selected_last_time above 0.
     */
    public int countRecentApps() {
        return count("selected_last_time>?", new String[]{"0"});
    }

    public AppEntry getAppByPackageName(String packageName) {
        ArrayList<AppEntry> list = query("package=?", new String[]{packageName}, null);
        // Several rows can share a package and no sort order is given, so which one comes back is
        // not fixed; null when none match.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Every row, sorted by name.
     */
    public ArrayList<AppEntry> getAllApps() {
        // NOCASE sorts "apple" next to "Apple", but SQLite folds only ASCII letters.
        return query(null, null, "name COLLATE NOCASE ASC");
    }

    /**
     * The recent apps (see countRecentApps), the most recently picked first.
     */
    public ArrayList<AppEntry> searchRecentApps() {
        return query("selected_last_time>?", new String[]{"0"}, "selected_last_time DESC");
    }

    /**
     * Returns false when the provider refuses the row, e.g. for an app_id already stored.
     */
    public boolean addApp(AppEntry app) {
        ContentValues values = new ContentValues();
        values.put("app_id", app.appId);
        values.put("uid", app.uid);
        values.put("name", app.name);
        values.put("package", app.packageName);
        values.put("summary", app.summary);
        values.put("is_system", app.isSystem ? 1 : 0);
        values.put("is_launchable", app.isLaunchable ? 1 : 0);
        values.put("use_vpn", app.useVpn ? 1 : 0);
        values.put("user_id", app.userId);
        values.put("selected_last_time", app.selectedLastTime);
        try {
            // A null Uri from the provider and any exception both end as false.
            return context.getContentResolver().insert(ProviderUris.APPS_URI, values) != null;
        } catch (Exception e) {
            Logger.warn(TAG + "addApp: " + app.packageName + ": " + e);
            return false;
        }
    }

    public void addApps(ArrayList<AppEntry> apps) {
        // A failed row does not stop the loop and is not reported to the caller.
        for (AppEntry app : apps) {
            addApp(app);
        }
    }

    public void clearApps() {
        try {
            // A null selection deletes every row; no change is notified here.
            context.getContentResolver().delete(ProviderUris.APPS_URI, null, null);
        } catch (Exception e) {
            Logger.warn(TAG + "clearApps: " + e);
        }
    }

    public void setSummaryForUid(String summary, int uid) {
        ContentValues values = new ContentValues();
        values.put("summary", summary);
        update(values, "uid=?", new String[]{String.valueOf(uid)});
    }

    public void updateSelectedTime(String packageName, long time) {
        ContentValues values = new ContentValues();
        values.put("selected_last_time", time);
        update(values, "package=?", new String[]{packageName});
    }

    /**
     * Sets use_vpn for every row of the uid, since Android routes apps per uid. notify sends a
     * change on APPS_URI, which rebuilds the app list on screen and the running VPN: VpnUtils
     * passes true when it moves a stored row to a new uid in the background; the user's switch
     * passes false because the list redraws and reconnects by itself.
     */
    public void setUseVpnForUid(int uid, boolean notify, boolean useVpn) {
        ContentValues values = new ContentValues();
        values.put("use_vpn", useVpn ? 1 : 0);
        int rows = update(values, "uid=?", new String[]{String.valueOf(uid)});
        // rows is also 0 when the update failed, so no change is sent then.
        if (notify && rows > 0) {
            context.getContentResolver().notifyChange(ProviderUris.APPS_URI, null);
        }
    }

    /**
     * Sets use_vpn on every row and returns the number of rows whose value changed. No change is
     * notified: the caller reloads the list and reconnects.
     */
    public int setUseVpnForAll(boolean useVpn) {
        String value = useVpn ? "1" : "0";
        ContentValues values = new ContentValues();
        values.put("use_vpn", useVpn ? 1 : 0);
        // IS NOT matches only rows holding the other value (or NULL), so the count is rows
        // changed: 10 rows with 3 already at 1 give 7 for true.
        return update(values, "use_vpn IS NOT ?", new String[]{value});
    }

    /**
     * True when fewer apps use the VPN than bypass it, so the tunnel lists the apps that use it
     * (addAllowedApplication) rather than those that bypass it (addDisallowedApplication).
     */
    public boolean isAllowListMode() {
        // A tie gives false, as does a failed query where both counts are 0: 3 using against 5
        // bypassing gives true, 4 against 4 gives false.
        return count("use_vpn=?", new String[]{"1"}) < count("use_vpn=?", new String[]{"0"});
    }

    /**
     * Packages that use the VPN (use_vpn 1).
     */
    public ArrayList<String> getUnblockedApps() {
        return queryPackages("1");
    }

    /**
     * Packages that bypass the VPN (use_vpn 0).
     */
    public ArrayList<String> getBlockedApps() {
        return queryPackages("0");
    }

    private ArrayList<String> queryPackages(String useVpn) {
        ArrayList<String> packages = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ProviderUris.APPS_URI, null,
                "use_vpn=?", new String[]{useVpn}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("package");
                do {
                    String packageName = cursor.getString(column);
                    // Several rows may share a package, so duplicates are dropped; contains scans
                    // the list, which makes this quadratic in the row count.
                    if (packageName != null && !packages.contains(packageName)) {
                        packages.add(packageName);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Names read before the error stay in the returned list.
            Logger.warn(TAG + "queryPackages: " + e);
        }
        return packages;
    }

    /**
     * Counts by the cursor's row count; a null cursor or a failed query gives 0, so an error looks
     * like no rows.
     */
    private int count(String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(ProviderUris.APPS_URI, null,
                selection, selectionArgs, null)) {
            return (cursor != null) ? cursor.getCount() : 0;
        } catch (Exception e) {
            Logger.warn(TAG + "count: " + e);
            return 0;
        }
    }

    private int update(ContentValues values, String selection, String[] selectionArgs) {
        try {
            // Returns the number of rows the provider reports as updated, or 0 on any exception.
            return context.getContentResolver().update(ProviderUris.APPS_URI, values, selection, selectionArgs);
        } catch (Exception e) {
            Logger.warn(TAG + "update: " + e);
            return 0;
        }
    }

    private ArrayList<AppEntry> query(String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<AppEntry> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ProviderUris.APPS_URI, null,
                selection, selectionArgs, sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppEntry app = new AppEntry(cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getLong(cursor.getColumnIndex("app_id")),
                            cursor.getInt(cursor.getColumnIndex("uid")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("package")),
                            cursor.getString(cursor.getColumnIndex("summary")),
                            cursor.getInt(cursor.getColumnIndex("is_system")) == 1,
                            cursor.getInt(cursor.getColumnIndex("is_launchable")) == 1);
                    app.useVpn = cursor.getInt(cursor.getColumnIndex("use_vpn")) == 1;
                    app.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    app.selectedLastTime = cursor.getLong(cursor.getColumnIndex("selected_last_time"));
                    list.add(app);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On an error the rows read so far are still returned, so the list may be partial.
            Logger.warn(TAG + "query: " + e);
        }
        return list;
    }
}
