/*
 * Robolectric tests that drive the settings screen, the DNS screen and the application through the
 * ad code. Each test writes settings through its own SettingsRepository on the shared application,
 * launches a screen, and runs the main looper so posted work and setting changes reach the views.
 * Static fields on RewardedAd and AppOpenAd set the reward, the load error and the show counts;
 * the @Before method resets them so one test's values don't carry into the next.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import app.data.SettingsRepository;
import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.setting.SettingsActivity;

/** Banner, hide-ads expiry, app-open ad and rewarded ad, on the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The application is cast to OpenAdApplication, whose onStart and adManager the app-open test
     * drives directly.
     */
    private final OpenAdApplication app = (OpenAdApplication) RuntimeEnvironment.getApplication();
    private final SettingsRepository settings = new SettingsRepository(app);

    @Before
    public void resetStandIns() {
        RewardedAd.loadError = null;
        AppOpenAd.showCount = 0;
        RewardedAd.showCount = 0;
        RewardedAd.rewardType = "hours";
        RewardedAd.rewardAmount = 24;
    }

    /**
     * Runs every task queued on the main looper, which is how posted UI work and setting changes
     * are delivered in these tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity launchSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void bannerLoadsWhileAdsShownAndClearsWhenTurnedOff() {
        settings.setShowAds(true);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        SettingsActivity activity = controller.get();
        FrameLayout layout = activity.findViewById(R.id.ad_view_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        View banner = layout.getChildAt(0);
        assertTrue(banner instanceof AdView);

        // turning the device loads a new banner for the new width, on the same screen
        RuntimeEnvironment.setQualifiers("+land");
        // The assertSame below shows the screen handles the rotation itself rather than being
        // recreated, yet it still swaps in a new AdView.
        controller.configurationChange();
        idle();
        assertSame(activity, controller.get());
        assertTrue(layout.getChildAt(0) instanceof AdView);
        assertNotSame(banner, layout.getChildAt(0));

        // Turning ads off from outside the screen empties and hides the banner layout once the
        // looper runs.
        settings.setShowAds(false);
        idle();
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void expiredHideAdsPeriodTurnsAdsBackOn() {
        settings.setShowAds(false);
        // An expiry one second in the past means the period is over, so launching the screen turns
        // ads back on.
        settings.putValue("hide_ads_expiration_time", Long.toString(System.currentTimeMillis() - 1000L));
        SettingsActivity activity = launchSettings();
        assertTrue(settings.isShowAds());
        assertTrue(activity.showAdsSwitch.isChecked());

        // a running period, or a purchase even after the period, keeps ads off
        settings.setShowAds(false);
        // An expiry one hour ahead (3,600,000 ms) is a running period, so checkHideAdsExpired
        // reports false.
        settings.putValue("hide_ads_expiration_time", Long.toString(System.currentTimeMillis() + 3600000L));
        assertFalse(AdUtils.checkHideAdsExpired(activity, settings));
        settings.putValue("hide_ads_expiration_time", Long.toString(System.currentTimeMillis() - 1000L));
        // With the purchase flag stored as "true", an expired period still reports false and ads
        // stay off.
        settings.putValue("is_purchased_hide_ads", "true");
        assertFalse(AdUtils.checkHideAdsExpired(activity, settings));
        assertFalse(settings.isShowAds());
    }

    @Test
    public void appOpenAdIsShownOnlyAfterTheFirstThreeOpens() {
        settings.setShowAds(true);
        Robolectric.buildActivity(DnsActivity.class).setup();
        idle();
        // Each return to the foreground is ProcessLifecycleOwner's onStart, called here as it
        // would call it: Robolectric never creates the manifest's ProcessLifecycleOwnerInitializer.
        for (int open = 1; open <= 3; open++) {
            app.onStart(ProcessLifecycleOwner.get());
            idle();
        }
        // The first three foreground starts are only counted; no app-open ad is shown.
        assertEquals(3, settings.getInt("open_app_count_for_open_ads"));
        assertEquals(0, AppOpenAd.showCount);

        app.onStart(ProcessLifecycleOwner.get()); // not loaded yet: loads
        idle();
        app.onStart(ProcessLifecycleOwner.get());
        idle();
        // The fourth start loads the ad and the fifth shows it, exactly once; showing is cleared
        // again after the show.
        assertEquals(1, AppOpenAd.showCount);
        assertFalse(app.adManager.showing);
    }

    @Test
    public void rewardHidesAdsForTheStoredHoursAndKeepsTheAdUnitsAmount() {
        settings.setShowAds(true);
        SettingsActivity activity = launchSettings();

        // no fill: the progress goes away and ads stay on
        RewardedAd.loadError = new LoadAdError(3, "No fill.");
        watchAd(activity);
        // After a failed load, the loading dialog is gone, ads stay on and no ad was shown.
        assertFalse(activity.loadingDialog.isShowing());
        assertTrue(settings.isShowAds());
        assertEquals(0, RewardedAd.showCount);

        // the ad unit now rewards 12 hours: this grant runs the stored 24, later ones take 12
        RewardedAd.loadError = null;
        RewardedAd.rewardAmount = 12;
        long before = System.currentTimeMillis();
        watchAd(activity);
        assertEquals(1, RewardedAd.showCount);
        assertFalse(settings.isShowAds());
        assertFalse(activity.showAdsSwitch.isChecked());
        long expiry = settings.getLong("hide_ads_expiration_time");
        // The grant happens between before and now, so the expiry must be 24 hours (86,400,000 ms)
        // after a moment in that window: the stored 24, not the ad unit's 12.
        assertTrue(expiry >= before + 24 * 3600000L && expiry <= System.currentTimeMillis() + 24 * 3600000L);
        // The ad unit's 12 is stored only for the next grant.
        assertEquals(12, settings.getInt("hide_ads_hours_by_watch_ad"));
    }

    /** Turns ads off on the settings screen and agrees to watch the rewarded ad. */
    private static void watchAd(SettingsActivity activity) {
        // With ads on, no purchase and no running period, this click opens confirmDialog; its
        // positive button starts the rewarded ad load.
        activity.findViewById(R.id.show_ads_layout).performClick();
        activity.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
