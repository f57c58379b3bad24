/*
 * Loads the app list on a background thread for the app list screen, first rebuilding the stored
 * apps table if the reload flag in settings is set. It then queries the apps content provider with
 * a filter and sort order built from saved display options. It retries up to three times while the
 * result is empty. The list and the four public flags are posted to the public handler as a
 * Bundle. Afterwards, unless a rebuild ran in this pass, it compares a hash of the installed
 * packages with the stored one and raises the reload flag when they differ.
 */
package app.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.data.AppRepository;
import app.data.ProviderUris;
import app.data.SettingsRepository;
import app.data.VpnUtils;

import logging.ExceptionLogger;
import logging.Logger;

import model.AppEntry;

import java.util.ArrayList;
import java.util.List;

public final class AppListLoader extends AsyncTaskLoader {
    public static final String TAG = "MainActivity: " + AppListLoader.class.getSimpleName() + ":";
    /**
     * Receives the result message; when it is null, the list is only returned from
     * loadInBackground and nothing is posted.
     */
    public Handler handler;

    /**
     * These four flags are not used for loading; they are copied unchanged into the result bundle,
     * so callers must set them before the load reaches the posting step.
     */
    public boolean isOnCreate;
    public boolean isSilentUpdate;
    public boolean needToNotifyAll;
    public boolean isShowProgressDialog;

    public AppListLoader(Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        Logger.debug(TAG + "loadInBackground");
        Context context = getContext();
        AppRepository appRepository = new AppRepository(context);
        SettingsRepository settingsRepository = new SettingsRepository(context);
        // Marks that the rebuild ran in this pass, which skips the installed-apps change check at
        // the end.
        boolean reloaded = false;

        Logger.debug(TAG + "loadInBackground: reloading app list: waiting lock");
        // The reload flag is read and the table is cleared and refilled while holding
        // VpnUtils.LOCK. Other code that synchronizes on the same lock cannot see the table
        // between clearApps and addApps.
        synchronized (VpnUtils.LOCK) {
            if (settingsRepository.isReloadAppList()) {
                // Measured before anything is cleared; its negation is passed to getAppList as the
                // last argument.
                boolean isEmpty = appRepository.getCount() < 1;
                Logger.debug(TAG + "loadInBackground: reloading app list: empty=" + isEmpty);
                reloaded = true;
                List packages = VpnUtils.getInstalledApplications(context);
                if (packages != null) {
                    ArrayList appArrayList = VpnUtils.getAppList(context, appRepository, settingsRepository, packages,
                            !isEmpty);
                    // Only a non-empty result replaces the table. An empty one keeps the old rows,
                    // the old hash and the reload flag, so the next load tries the rebuild again.
                    if (appArrayList.size() > 0) {
                        appRepository.clearApps();
                        appRepository.addApps(appArrayList);
                        // The hash is saved with the new rows, so a later pass's change check
                        // compares against the package set this table was built from.
                        settingsRepository.putValue("installed_apps_hash_code",
                                String.valueOf(VpnUtils.computeInstalledAppsHash(packages)));
                        settingsRepository.setReloadAppList(false);
                    }
                    Logger.debug(TAG + "loadInBackground: reload app list done: " + packages.size());
                    packages.clear();
                }

            }
        }

        ArrayList<AppEntry> appEntries = new ArrayList<>();

        // Try up to 3 times until the loaded list is not empty
        for (int tries = 0; tries < 3; tries++) {
            // Option 1 takes the recent-apps search and skips the filter and sort built below.
            if (settingsRepository.getSelectedShowOption() == 1) {
                appEntries = appRepository.searchRecentApps();
            } else {

                int showOption = settingsRepository.getSelectedShowOption();
                String orderBy = settingsRepository.getString("sort_by_column");
                // A missing or empty sort column falls back to the name column.
                if (TextUtils.isEmpty(orderBy))
                    orderBy = "name";
                int showOnTop = settingsRepository.getInt("show_on_top");
                // A stored -1 is treated as 1, which sorts use_vpn ascending.
                if (showOnTop == -1)
                    showOnTop = 1;

                int isSystemApps;
                int isLaunchableApps;

                if (showOption == 3) {
                    isSystemApps = 1;
                } else {
                    isSystemApps = 0;
                }

                if (showOption == 4) {
                    isLaunchableApps = 1;
                } else {
                    isLaunchableApps = 0;
                }

                String selection;
                String selectionArgs[];

                // Example: showOption 3 gives "user_id=? and is_system==? and is_launchable!=?"
                // with arguments "0", "1", "-1". Any option other than 3 or 4 gives != on both
                // columns against "-1".
                selection = "user_id=? and is_system" + (isSystemApps == 1 ? "==?" : "!=?") + " and is_launchable" + (isLaunchableApps == 1 ? "==?" : "!=?");
                selectionArgs = new String[]{
                        String.valueOf(0),
                        isSystemApps == 1 ? "1" : "-1",
                        isLaunchableApps == 1 ? "1" : "-1"
                };

                appEntries = new ArrayList<>();
                // Example: showOnTop 1 and orderBy "name" produce the sort "use_vpn ASC, name
                // COLLATE NOCASE ASC, name COLLATE NOCASE ASC". The final name key breaks ties for
                // any other sort column.
                try (Cursor cursor = appRepository.context.getContentResolver().query(ProviderUris.APPS_URI, null,
                        selection, selectionArgs,
                        "use_vpn" + (showOnTop == 1 ? " ASC, " : " DESC, ") + orderBy
                                + " COLLATE NOCASE ASC, name COLLATE NOCASE ASC")) {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // A row that throws while being read is dropped, and the rows after it
                            // are still read.
                            try {
                                AppEntry appEntry = new AppEntry(cursor.getInt(cursor.getColumnIndex("_id")),
                                        cursor.getInt(cursor.getColumnIndex("app_id")),
                                        cursor.getInt(cursor.getColumnIndex("uid")),
                                        cursor.getString(cursor.getColumnIndex("name")),
                                        cursor.getString(cursor.getColumnIndex("package")),
                                        cursor.getString(cursor.getColumnIndex("summary")),
                                        cursor.getInt(cursor.getColumnIndex("is_system")) == 1,
                                        cursor.getInt(cursor.getColumnIndex("is_launchable")) == 1);
                                appEntry.useVpn = cursor.getInt(cursor.getColumnIndex("use_vpn")) == 1;
                                appEntry.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                                appEntry.selectedLastTime = cursor.getLong(cursor.getColumnIndex("selected_last_time"));
                                appEntries.add(appEntry);
                            } catch (Exception e) {
                                // rows that cannot be read are skipped
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A failed query leaves the list that was freshly created above empty, so this
                    // try counts as a failure and the loop retries.
                    ExceptionLogger.logError(new StringBuilder(), AppRepository.TAG, "getApps: ", e);
                }
            }

            Logger.debug(TAG + "loadInBackground: loaded app list, tries=" + tries);

            if (appEntries.size() > 0) {
                Logger.debug(TAG + "loadInBackground: loaded app list successfully");
                break;
            }
            Logger.warn(TAG + "loadInBackground: loaded app list failure");
        }

        // The public fields are read once into locals, so the bundle carries one snapshot of the
        // flags and the handler even if a field changes meanwhile.
        boolean isOnCreate = this.isOnCreate;
        boolean isSilentUpdate = this.isSilentUpdate;
        boolean needToNotifyAll = this.needToNotifyAll;
        boolean isShowProgressDialog = this.isShowProgressDialog;
        Handler handler = this.handler;
        Logger.debug(TAG + "publishProgress: " + (handler != null));
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("app_list", appEntries);
            bundle.putBoolean("is_on_create", isOnCreate);
            bundle.putBoolean("is_silent_update", isSilentUpdate);
            bundle.putBoolean("need_to_notify_all", needToNotifyAll);
            bundle.putBoolean("is_show_progress_dialog", isShowProgressDialog);
            Message message = Message.obtain();
            // The receiver is expected to check what == 1 and read the list under app_list along
            // with the four flag keys.
            message.what = 1;
            message.setData(bundle);
            // The list is posted before the installed-apps scan below, so delivery does not wait
            // for that scan.
            handler.sendMessage(message);
        }

        // The check runs only when no rebuild happened now, because a rebuild has just stored a
        // fresh hash.
        if (!reloaded) {
            Logger.debug(TAG + "loadInBackground: checking apps changed");
            List packages = VpnUtils.getInstalledApplications(context);
            if (packages != null) {
                int installedAppsHash = settingsRepository.getInt("installed_apps_hash_code");
                if (installedAppsHash != VpnUtils.computeInstalledAppsHash(packages)) {
                    Logger.debug(TAG + "loadInBackground: installed apps changed");
                    // The loader does not rebuild here. It sets the flag and notifies observers of
                    // APPS_URI, and the rebuild happens in a later loadInBackground under the
                    // lock.
                    settingsRepository.setReloadAppList(true);

                    context.getContentResolver().notifyChange(ProviderUris.APPS_URI, null);
                }
                packages.clear();

            }
        }

        Logger.debug(TAG + "loadInBackground: done");

        // This is the same list object that was put in the bundle.
        return appEntries;
    }

    @Override
    public final void onReset() {
        ExceptionLogger.logDebug(new StringBuilder(), TAG, "onReset");
        super.onReset();
    }

    @Override
    public final void onStartLoading() {
        Logger.debug(TAG + "onStartLoading");
        // Each start forces a full background load; no earlier result is delivered instead.
        forceLoad();
    }

    @Override
    public final void onStopLoading() {
        ExceptionLogger.logDebug(new StringBuilder(), TAG, "onStopLoading");
        super.onStopLoading();
    }
}
