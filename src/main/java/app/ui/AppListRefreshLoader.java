/*
 * Loads nothing for the UI; it either rebuilds the stored app list or checks whether the installed
 * packages have changed. While holding VpnUtils.LOCK, if the reload flag is set, it reads the
 * installed packages and builds a new list. It then replaces the stored apps, saves a hash of the
 * package list and clears the flag. If the flag was not set, it works outside the lock: it
 * compares the saved hash with a fresh one and, on a mismatch, sets the flag and notifies
 * observers of APPS_URI. Every run returns null.
 */
package app.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;

import app.data.AppRepository;
import app.data.ProviderUris;
import app.data.SettingsRepository;
import app.data.VpnUtils;

import java.util.ArrayList;
import java.util.List;

import logging.ExceptionLogger;
import logging.Logger;

public final class AppListRefreshLoader extends AsyncTaskLoader {
   /**
    * Built once in the static block as "DnsActivity:AppListRefreshLoader:" and prefixed to every
    * debug message below.
    */
   public static final String logTag;

   static {
      StringBuilder builder = new StringBuilder("DnsActivity:");
      builder.append(AppListRefreshLoader.class.getSimpleName());
      builder.append(":");
      logTag = builder.toString();
   }

   public AppListRefreshLoader(Context context) {
      super(context);
   }

   @Override
   public final Object loadInBackground() {
      Logger.debug(logTag + "loadInBackground");

      Context context = this.getContext();
      SettingsRepository settingsRepository = new SettingsRepository(context);
      Logger.debug(logTag + "loadInBackground: reloading app list: waiting lock");
      boolean reloadDone = false;
      // Checking the reload flag and replacing the app table both happen under the shared lock, so
      // other holders of VpnUtils.LOCK cannot interleave between the check and the rewrite.
      synchronized (VpnUtils.LOCK) {
         if (settingsRepository.isReloadAppList()) {
            AppRepository appRepository = new AppRepository(context);
            // Whether the table already has rows is passed, negated, as the last argument of
            // getAppList.
            boolean isEmpty = (appRepository.getCount() < 1);
            Logger.debug(logTag + "loadInBackground: reloading app list: empty=" + isEmpty);
            List packageList = VpnUtils.getInstalledApplications(context);
            if (packageList != null) {
               ArrayList newAppList = VpnUtils.getAppList(context, appRepository, settingsRepository, packageList, !isEmpty);
               // An empty new list leaves the old rows in place and keeps the reload flag set, so
               // the next load tries the rebuild again.
               if (newAppList.size() > 0) {
                  appRepository.clearApps();
                  appRepository.addApps(newAppList);
                  settingsRepository.putValue("installed_apps_hash_code",
                          String.valueOf(VpnUtils.computeInstalledAppsHash(packageList)));
                  settingsRepository.setReloadAppList(false);
               }

               Logger.debug(logTag + "loadInBackground: reload app list done: " + packageList.size());
               newAppList.clear();
               packageList.clear();
            }

            // Set even when the package list came back null, so a run that found the flag set
            // never falls through to the hash check.
            reloadDone = true;
         }
      }

      if (!reloadDone) {
         Logger.debug(logTag + "loadInBackground: checking apps changed");
         List packageList = VpnUtils.getInstalledApplications(context);
         if (packageList != null) {
            int oldHashCode = settingsRepository.getInt("installed_apps_hash_code");
            // The hash is saved as a string and read back with getInt. When it differs, only the
            // flag is set here; the rebuild itself happens on a later load that sees the flag.
            if (oldHashCode != VpnUtils.computeInstalledAppsHash(packageList)) {
               Logger.debug(logTag + "loadInBackground: installed apps changed");
               settingsRepository.setReloadAppList(true);
               context.getContentResolver().notifyChange(ProviderUris.APPS_URI, null);
            }
            packageList.clear();
         }
      }

      Logger.debug(logTag + "loadInBackground: done");
      return null;
   }

   @Override
   public final void onReset() {
      ExceptionLogger.logDebug(new StringBuilder(), logTag, "onReset");
      super.onReset();
   }

   @Override
   public final void onStartLoading() {
      Logger.debug(logTag + "onStartLoading");
      // Forcing a load on every start means each start runs loadInBackground again rather than
      // reusing an earlier result.
      this.forceLoad();
   }

   @Override
   public final void onStopLoading() {
      ExceptionLogger.logDebug(new StringBuilder(), logTag, "onStopLoading");
      super.onStopLoading();
   }
}
