/*
 * Holds a single app open ad with its load state, orientation and timestamp. AppOpenLoadCallback
 * fills these fields, AppOpenShowCallback clears them after display, and OpenAdApplication reads
 * them to decide whether to show. Loads are skipped while the manager is disabled, already loading
 * or already holding a usable ad.
 */
package ads;

import android.content.Context;

import app.data.SettingsRepository;
import app.data.VpnUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import logging.ExceptionLogger;

import java.util.Date;

public final class AppOpenAdManager {
    public static final String LOG_TAG = AppOpenAdManager.class.getSimpleName().concat(": ");

    public AppOpenAd ad = null;
    public int adOrientation = 0;
    public boolean loading = false;
    public final SettingsRepository prefs;
    public int count;
    public boolean showing = false;
    public boolean enabled = false;
    public long loadTime = 0L;

    /**
     * A stored negative count becomes 0, so the three-open warm-up in OpenAdApplication still
     * applies.
     */
    public AppOpenAdManager(SettingsRepository settingsRepository) {
        this.prefs = settingsRepository;
        int openAppCount = settingsRepository.getInt("open_app_count_for_open_ads");
        this.count = openAppCount >= 0 ? openAppCount : 0;
    }

    // a loaded ad is usable for four hours and only in the orientation it was loaded for
    public final boolean isAdAvailable(Context context) {
        // Four hours is 14,400,000 ms, so an ad loaded at time T is still usable at T+14,399,999
        // but not at T+14,400,000.
        return this.ad != null && this.adOrientation == context.getResources().getConfiguration().orientation &&
                new Date().getTime() - this.loadTime < 4 * 3600000L;
    }

    public final void loadAd(Context context) {
        if (this.enabled) {
            if (this.loading || isAdAvailable(context)) {
                ExceptionLogger.logDebug(new StringBuilder(), LOG_TAG, "loadAd: already loaded or loading");
                return;
            }
            if (VpnUtils.checkGooglePlayServicesAvailable(context, false)) {
                // Set before the request so that repeated calls return early until a load callback
                // clears it.
                this.loading = true;
                try {
                    AdUtils.setTestDevices();
                    // The request's orientation is handed to the callback so that isAdAvailable
                    // can reject the ad after a rotation.
                    int orientation = context.getResources().getConfiguration().orientation;
                    AppOpenAd.load(context, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                            new AppOpenLoadCallback(this, orientation));
                } catch (SecurityException unused) {
                    // allow a later load attempt
                    this.loading = false;
                }
            }
        }
    }
}
