/*
 * Base application class that wires app open ads into the process lifecycle. onCreate initializes
 * the Mobile Ads SDK in the main process only, registers itself for activity callbacks and process
 * lifecycle events, and creates the settings and the AppOpenAdManager. Activity callbacks record
 * the started activity and refresh the manager's enabled flag. When the process comes to the
 * foreground, onStart decides whether to count, load or show an app open ad for DnsActivity.
 */
package ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.data.SettingsRepository;

import dev.soldavo.android.dnschanger.DnsActivity;

import gate.ShowGate;

import java.util.Objects;

import logging.ExceptionLogger;
import logging.Logger;

public abstract class OpenAdApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    public static final String LOG_TAG = OpenAdApplication.class.getSimpleName().concat(": ");
    /**
     * The last started activity; it stays unchanged while an app open ad is showing, so activities
     * started during the ad do not replace it.
     */
    public Activity currentActivity;
    public AppOpenAdManager adManager;
    public SettingsRepository prefs;

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    /**
     * Runs when the process moves to the foreground; only DnsActivity, outside multi-window and
     * picture-in-picture, can get an ad.
     */
    @Override
    public final void onStart(LifecycleOwner owner) {
        ExceptionLogger.logDebug(new StringBuilder(), LOG_TAG, "onStart");
        Activity activity = this.currentActivity;
        if (activity instanceof DnsActivity) {
            AppOpenAdManager manager = this.adManager;
            ShowGate showGate = new ShowGate();
            String tag = AppOpenAdManager.LOG_TAG;
            // The multi-window and picture-in-picture checks exist only from API 24, so older
            // versions skip them.
            if (manager.enabled && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    || !activity.isInMultiWindowMode() && !activity.isInPictureInPictureMode())) {
                // the first app opens are only counted, no ad is shown
                if (manager.count < 3) {
                    Logger.i(tag + "showAdIfAvailable: count=" + manager.count);
                    // Counts 0, 1 and 2 are incremented and saved as a string, so a fresh install
                    // first reaches the show path on its fourth foreground start.
                    int count = ++manager.count;
                    manager.prefs.putValue("open_app_count_for_open_ads", Integer.toString(count));
                    return;
                }
                if (manager.showing) {
                    Logger.i(tag + "showAdIfAvailable: The app open ad is already showing.");
                    return;
                }
                if (!manager.isAdAvailable(activity)) {
                    Logger.i(tag + "showAdIfAvailable: The app open ad is not ready yet.");
                    // With no usable ad, the gate is released and a load starts, so a later start
                    // can show one.
                    ShowGate.release();
                    manager.loadAd(activity);
                    return;
                }
                AppOpenAd ad = manager.ad;
                AppOpenShowCallback showCallback = new AppOpenShowCallback(manager, showGate, activity);
                // The callback is attached before show so that dismissal or failure resets the
                // manager.
                ad.setFullScreenContentCallback(showCallback);
                // Set before show so that a repeated onStart returns early and onActivityStarted
                // keeps the current activity.
                manager.showing = true;
                ad.show(activity);
            }
        }
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // Re-read on every activity creation, so a changed show-ads setting takes effect for the
        // next load or show.
        this.adManager.enabled = this.prefs.isShowAds();
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        if (!this.adManager.showing) {
            this.currentActivity = activity;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(LOG_TAG + "onCreate");
        registerActivityLifecycleCallbacks(this);
        Context appContext = getApplicationContext();
        String logPrefix = LOG_TAG + "onCreate: ";
        String tag = AdUtils.LOG_TAG;
        String packageName = appContext.getPackageName();
        String processName = null;
        try {
            // Application.getProcessName exists from API 28; older versions scan the running
            // processes for this process id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                        if (info.pid == android.os.Process.myPid()) {
                            processName = info.processName;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(tag + "getCurrentProcessName: failed " + e);
        }
        // ads are only initialized in the main process
        if (!Objects.equals(packageName, processName)) {
            Logger.e(logPrefix + tag + "initialize: ignored due to sub process");
        } else {
            try {
                MobileAds.initialize(appContext, new AdsInitListener(logPrefix));
            } catch (Exception e) {
                Logger.e(logPrefix + tag + "initialize: failed " + e);
            }
        }
        // ProcessLifecycleOwner delivers onStart when the app as a whole comes to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        SettingsRepository settingsRepository = new SettingsRepository(this);
        this.prefs = settingsRepository;
        this.adManager = new AppOpenAdManager(settingsRepository);
    }
}
