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
        BannerAdManager bannerAdManager = this.bannerManager;
        if (bannerAdManager.loaded) {
            bannerAdManager.container.setVisibility(View.VISIBLE);
        }
    }
}
