/*
 * Reveals the banner container once an ad arrives, but only if the owning BannerAdManager has not
 * cleared the banner since then.
 */
package ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;

public final class BannerListener extends AdListener {
    public final BannerAdManager bannerManager;

    public BannerListener(BannerAdManager bannerAdManager) {
        this.bannerManager = bannerAdManager;
    }

    @Override
    public final void onAdLoaded() {
        if (this.bannerManager.loaded) {
            this.bannerManager.container.setVisibility(View.VISIBLE);
        }
    }
}
