/*
 * Logs completion of the ads library's initialization under the given tag followed by
 * AdUtils.LOG_TAG; the reported status is not inspected.
 */
package ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import logging.Logger;

public final class AdsInitListener implements OnInitializationCompleteListener {
    public final String tag;

    public AdsInitListener(String tag) {
        this.tag = tag;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        Logger.i(this.tag + AdUtils.LOG_TAG + "initialize: completed");
    }
}
