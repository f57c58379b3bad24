// Stand-in for Google Mobile Ads' InitializationStatus (not served by any registry here):
// what MobileAds.initialize hands back once it is done. The app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
