package ads;

/** The screen that loads a rewarded ad (SettingsActivity): told to hide its progress once the ad has loaded or failed. */
public interface AdsListener {
    void hideProgress();
}
