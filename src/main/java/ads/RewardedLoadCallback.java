package ads;

import android.os.RemoteException;

import ads.binder.FullScreenCallbackStub;
import ads.binder.RewardedAdBinder;

import ads.ipc.RemoteRewardedAd;

import admob.LoadAdError;

import logging.Logger;

import rewarded.LoadCallbackBase;

import util.ErrorLog;

public final class RewardedLoadCallback extends LoadCallbackBase {
    public final RewardedAdManager manager;

    public RewardedLoadCallback(RewardedAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.e(RewardedAdManager.LOG_TAG + "onAdFailedToLoad: " + ((String) loadAdError.c));
        this.manager.rewardedAd = null;
    }

    @Override
    public final void onAdLoaded(Object obj) {
        RewardedAdBinder loadedAd = (RewardedAdBinder) obj;
        RewardedAdManager manager = this.manager;
        manager.rewardedAd = loadedAd;
        Logger.d(RewardedAdManager.LOG_TAG + "onAdLoaded");
        RewardedAdBinder rewardedAd = manager.rewardedAd;
        com.google.ads.mediation.d_2 fullScreenCallback = new com.google.ads.mediation.d_2(this, 1);
        try {
            RemoteRewardedAd remote = rewardedAd.remote;
            if (remote != null) {
                remote.setFullScreenCallback(new FullScreenCallbackStub(fullScreenCallback));
            }
        } catch (RemoteException e) {
            ErrorLog.log(e);
        }
    }
}
