package ads;

import android.view.View;

import admob.AdListener;

public final class BannerListener extends AdListener {
    public final BannerAdManager bannerManager;

    public BannerListener(BannerAdManager bannerAdManager) {
        this.bannerManager = bannerAdManager;
    }

    @Override
    public final void e() {
        BannerAdManager bannerAdManager = this.bannerManager;
        if (bannerAdManager.loaded) {
            bannerAdManager.container.setVisibility(View.VISIBLE);
        }
    }
}
