package ads;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.internal.play_billing.v_2;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;

import ads.binder.AdLoadCallbackStub;
import ads.binder.RewardedAdRemote;
import ads.binder.RewardedLoadResult;

import billing.BillingCallback;

import callback.LoadCallback;

import dynamic.ObjectWrapper;

import input.InputCommitCallback;

import admob.LoadAdError;

import logging.Logger;

import util.ErrorLog;

public final class RewardedShowCallback extends LoadCallback {
    public final SettingsHost settingsHost;
    public final Activity activity;
    public final BillingCallback listener;

    public RewardedShowCallback(SettingsHost settingsHost, Activity activity, BillingCallback purchaseManager) {
        super(0);
        this.settingsHost = settingsHost;
        this.activity = activity;
        this.listener = purchaseManager;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.e(AdConstants.LOG_TAG + "onAdFailedToLoad: " + ((String) loadAdError.c));
        ((SettingsActivity) this.settingsHost).hideProgress();
        Context activity2 = this.activity;
        v_2.e(1, activity2, activity2.getString(R.string.could_not_show_rewarded_ad_error_toast)).h();
    }

    @Override
    public final void onAdLoaded(Object obj) {
        RewardedLoadResult rewardedLoadResult = (RewardedLoadResult) obj;
        ((SettingsActivity) this.settingsHost).hideProgress();
        com.google.ads.mediation.d_2 fullScreenCallback = new com.google.ads.mediation.d_2(this, 2);
        AdLoadCallbackStub callbackStub = rewardedLoadResult.callbackStub;
        callbackStub.fullScreenCallback = fullScreenCallback;
        Activity activity2 = this.activity;
        InputCommitCallback rewardListener = new InputCommitCallback(1, this.listener);
        RewardedAdRemote remote = rewardedLoadResult.remote;
        callbackStub.rewardListener = rewardListener;
        if (remote != null) {
            try {
                remote.setCallback(callbackStub);
                remote.show(new ObjectWrapper(activity2));
            } catch (RemoteException e) {
                ErrorLog.log(e);
            }
        }
    }
}
