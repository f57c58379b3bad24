/*
 * Manages one adaptive banner inside the activity's ad container. Each loadBanner call clears any
 * previous banner, builds a new AdView and requests an ad. The container stays hidden until
 * BannerListener sees a load while the loaded flag is still set. clear and destroy tear the banner
 * down and swallow view errors.
 */
package ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import dev.soldavo.android.dnschanger.R;

import app.data.VpnUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import logging.ExceptionLogger;
import logging.Logger;

public final class BannerAdManager {
    public static final String LOG_TAG = BannerAdManager.class.getSimpleName().concat(": ");
    public AdView adView;
    public FrameLayout container;
    public boolean loaded = false;
    public int orientation;

    public final void clear() {
        // Reset first so that a late onAdLoaded from a banner being torn down cannot reveal the
        // container.
        this.loaded = false;
        // On the first call nothing has been created yet, so there is nothing to remove.
        if (this.container == null || this.adView == null) {
            return;
        }
        Logger.i(LOG_TAG + "clear");
        destroy();
        try {
            this.container.removeAllViews();
            this.container.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.e(LOG_TAG + "clear: remove views error: " + e);
        }
    }

    public final void destroy() {
        try {
            if (this.adView != null) {
                this.adView.destroy();
                this.adView.destroyDrawingCache();
            }
        } catch (Exception e) {
            ExceptionLogger.logError(new StringBuilder(), LOG_TAG, "destroy error: ", e);
        }
    }

    public final void loadBanner(Activity activity, boolean showAds, boolean showAdsGuideTip) {
        // Starting from a cleared state keeps at most one AdView inside the container.
        clear();
        if (showAds && !showAdsGuideTip && VpnUtils.checkGooglePlayServicesAvailable(activity, false)) {
            this.orientation = activity.getResources().getConfiguration().orientation;
            Logger.i(LOG_TAG + "initBanner: orientation=" + this.orientation);
            // The container is looked up and styled once, then reused across reloads.
            if (this.container == null) {
                this.container = activity.findViewById(R.id.ad_view_layout);
                this.container.setBackgroundResource(R.drawable.ad_view_light_background);
                this.container.setPadding(1, 1, 1, 1);
                this.container.setVisibility(View.GONE);
            }
            this.adView = new AdView(activity);
            this.adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
            this.adView.setAdListener(new BannerListener(this));
            this.container.addView(this.adView);
            try {
                AdUtils.setTestDevices();
                AdSize adSize;
                try {
                    // adaptive banner sized to the screen width in dp
                    Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    defaultDisplay.getMetrics(metrics);
                    // Width in dp is pixels divided by density; for example, 1080 px at density
                    // 2.75 gives 392 dp after truncation.
                    adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (metrics.widthPixels / metrics.density));
                } catch (Exception e) {
                    ExceptionLogger.logError(new StringBuilder(), LOG_TAG, "getAdSize error: ", e);
                    // Falls back to the fixed standard banner size when the display metrics or the
                    // adaptive size cannot be obtained.
                    adSize = AdSize.BANNER;
                }
                this.adView.setAdSize(adSize);
                this.adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                Logger.e(LOG_TAG + "loadBanner error: " + e);
            }
            // Marks the banner as current, so BannerListener may make the container visible.
            this.loaded = true;
        }
    }
}
