/*
 * Serves as the single LoaderCallbacks for two screens; kind 0 means the host is a DnsActivity,
 * and any other kind means a MainActivity. For DnsActivity, id 1 creates the AppListRefreshLoader.
 * For MainActivity, id 1 creates an AppListLoader configured from bundle flags, and id 2 creates
 * an AppSearchLoader carrying the query. When a load finishes, the loader for that id is
 * destroyed, so the next request for the id builds a new one. Search results are also pushed into
 * the list adapter and the related views. onLoaderReset only logs.
 */
package app.ui;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import billing.BaseActivity;
import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;

import java.util.ArrayList;

import logging.Logger;
import task.DelayedAction;

public final class AppLoaderCallbacks implements LoaderManager.LoaderCallbacks {
   /**
    * Decides which cast is applied to host in every callback; pairing a kind with the wrong
    * activity type fails with a ClassCastException.
    */
   public final int kind;
   public final BaseActivity host;

   public AppLoaderCallbacks(BaseActivity host, int kind) {
      this.kind = kind;
      this.host = host;
   }

   @Override
   public final Loader onCreateLoader(int id, Bundle bundle) {
      int kind = this.kind;
      BaseActivity host = this.host;
      // Stays null for any unmatched id, for example kind 0 with id 2, so the method can return
      // null.
      AsyncTaskLoader loader = null;
      switch (kind) {
         case 0:
            if (id == 1) {
               loader = new AppListRefreshLoader(((DnsActivity)host).context);
            }
            break;
         default:
            MainActivity mainActivity = (MainActivity)host;
            // Defaults when no bundle is given: isOnCreate false, isSilentUpdate true, and
            // needToNotifyAll and isShowProgressDialog false.
            boolean isOnCreate = false;
            boolean isSilentUpdate = true;
            if (id == 1) {
               boolean needToNotifyAll = false;
               boolean isShowProgressDialog = false;
               if (bundle != null) {
                  isOnCreate = bundle.getBoolean("is_on_create");
                  isSilentUpdate = bundle.getBoolean("is_silent_update");
                  needToNotifyAll = bundle.getBoolean("need_to_notify_all");
                  isShowProgressDialog = bundle.getBoolean("is_show_progress_dialog");
               }

               Logger.debug("MainActivity: onCreateLoader: UpdateAppsTaskLoader:" + isOnCreate + "," + isSilentUpdate + "," + needToNotifyAll + "," + isShowProgressDialog);

               // The activity applies its view state for this id before the loader is constructed
               // and returned.
               MainActivity.applyViewState(mainActivity, id, bundle);
               AppListLoader updateAppsLoader = new AppListLoader(mainActivity.activityContext);
               updateAppsLoader.handler = mainActivity.handler;
               updateAppsLoader.isOnCreate = isOnCreate;
               updateAppsLoader.isSilentUpdate = isSilentUpdate;
               updateAppsLoader.needToNotifyAll = needToNotifyAll;
               updateAppsLoader.isShowProgressDialog = isShowProgressDialog;
               loader = updateAppsLoader;
            } else if (id == 2) {
               String query = null;
               if (bundle != null) {
                  query = bundle.getString("search_query");
                  // In the search branch, isOnCreate is reused to carry the "invisible" flag,
                  // which ends up in searchLoader.invisible.
                  isOnCreate = bundle.getBoolean("invisible");
               }

               Logger.debug("MainActivity: onCreateLoader: SearchAppsTaskLoader:" + query);

               MainActivity.applyViewState(mainActivity, id, bundle);
               AppSearchLoader searchAppsLoader = new AppSearchLoader(mainActivity.activityContext);
               searchAppsLoader.query = query;
               searchAppsLoader.invisible = isOnCreate;
               loader = searchAppsLoader;
            }
            break;
      }
      return loader;
   }

   @Override
   public final void onLoadFinished(Loader loader, Object data) {
      int kind = this.kind;
      Integer value = null;
      switch (kind) {
         case 0:
            {
               String str = "DnsActivity:onLoadFinished:";
               if (loader != null) {
                  value = loader.getId();
               }

               Logger.debug(str + value);
            }
            ((DnsActivity)this.host).getLoaderManager().destroyLoader(1);
            break;
         default: {
            // Cast without a check, so data must be an ArrayList or null; null is tolerated below
            // only because apps is null-checked before size() and otherwise handed on as is.
            ArrayList apps = (ArrayList) data;
            {
               String str = "MainActivity: onLoadFinished:";
               if (loader != null) {
                  value = loader.getId();
               }
               Logger.debug(str + value);
            }
            // With no loader there is no id to act on, so nothing happens beyond the log line.
            if (loader == null) {
               break;
            }
            MainActivity activity = (MainActivity)this.host;
            int loaderId = loader.getId();
            if (loaderId == 1) {
               activity.getLoaderManager().destroyLoader(1);
            } else if (loaderId == 2) {
               activity.getLoaderManager().destroyLoader(2);
               Logger.debug("MainActivity: onPostExecute: search=" + activity.searchPending);

               // If the search was closed before the results arrived, the results are dropped and
               // only the recent-apps header is hidden.
               if (!activity.searchPending) {
                  activity.recentAppsTextLayout.setVisibility(View.GONE);
               } else {
                  AppSearchLoader searchLoader = (AppSearchLoader)loader;
                  String query = searchLoader.query;
                  boolean invisible = searchLoader.invisible;
                  boolean isEmpty = TextUtils.isEmpty(query);
                  // With an empty query, the recent-apps header shows only when there is at least
                  // one result; a null or empty list hides it.
                  if (isEmpty) {
                     if (apps != null && apps.size() > 0) {
                        activity.recentAppsTextLayout.setVisibility(View.VISIBLE);
                     } else {
                        activity.recentAppsTextLayout.setVisibility(View.GONE);
                     }
                  }

                  // Builds the list when no adapter is attached yet; appListAdapter is still
                  // null-checked separately below.
                  if (activity.appsListView.getAdapter() == null) {
                     activity.initAppList();
                  }

                  // When the query is empty and the load was marked invisible, the refresh
                  // indicator is stopped and the list is handed to a DelayedAction. The action is
                  // posted 150 ms later if the indicator was showing, or at once otherwise, and
                  // the direct adapter update below is skipped.
                  if (isEmpty && invisible) {
                     SwipeRefreshLayout layout = activity.swipeRefreshLayout;
                     boolean isRefreshing = layout.isRefreshing();
                     layout.setRefreshing(false);
                     activity.swipeRefreshLayout.postDelayed(new DelayedAction(activity, query, apps, 1, false), isRefreshing ? 150 : 0);
                     break;
                  }

                  // Otherwise the adapter is updated right away with the query and results, the
                  // list is shown and the no-items view is hidden.
                  activity.swipeRefreshLayout.setRefreshing(false);
                  AppListAdapter adapter = activity.appListAdapter;
                  if (adapter != null) {
                     AppListAdapter.updateList(adapter, query, apps, false, false);
                  }

                  activity.swipeRefreshLayout.setVisibility(View.VISIBLE);
                  activity.noItemsLayout.setVisibility(View.GONE);
                  break;
               }
               break;
            }
            break;
         }
      }
   }

   @Override
   public final void onLoaderReset(Loader loader) {
      int kind = this.kind;
      Integer value = null;
      switch (kind) {
         case 0:
            {
               String str = "DnsActivity:onLoaderReset:";
               if (loader != null) {
                  value = loader.getId();
               }
               Logger.debug(str + value);
            }
            break;
         default:
            {
               String str = "MainActivity: onLoaderReset:";
               if (loader != null) {
                  value = loader.getId();
               }
               Logger.debug(str + value);
            }
            break;
      }
   }
}
