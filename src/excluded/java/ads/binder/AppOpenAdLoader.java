/*
 * Entry point for loading an app-open ad. It rejects a null context, initializes the flags, and
 * then chooses between a background LoadTask on the shared executor and an InterstitialAdLoader
 * that starts loading right away.
 */
package ads.binder;

import ads.AppOpenLoadCallback;
import ads.ipc.Components;
import android.content.Context;
import common.ObjectsUtil;
import requests.ProviderUris;
import support.TaskRunner;
import tasks.LoadTask;

public final class AppOpenAdLoader {
    public final FullScreenCallbackStub fullScreenCallback = new FullScreenCallbackStub("com.google.android.gms.ads.internal.appopen.client.IAppOpenFullScreenContentCallback");
    public final AppOpenProxy delegate;

    public AppOpenAdLoader(AppOpenProxy delegate) {
        this.delegate = delegate;
    }

    public static void load(Context context, ProviderUris providerUris, final AppOpenLoadCallback callback) {
        ObjectsUtil.checkNotNull(context, "Context cannot be null.");
        ObjectsUtil.checkMainThread();
        AdFlags.initialize(context);
        // Background loading needs both the local switch and the remote config flag to be true. If
        // either is false, the load starts on the calling thread.
        if ((Boolean) AdSwitches.appOpenLoading.get() && ((Boolean) Components.instance.config.get(AdFlags.appOpenBackgroundLoad))) {
            TaskRunner.executor.execute(new LoadTask(context, providerUris, callback, 7));
        } else {
            new InterstitialAdLoader(context, providerUris.request, callback).loadAd();
        }
    }
}
