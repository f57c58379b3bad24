/*
 * Tests the settings screen against the billing client, the rewarded ad and the VPN prepare
 * result, whose static test hooks setUp resets before each case. launch builds the activity and
 * drains the main looper; click taps a view and drains again, so each assertion sees the handlers'
 * posted work done. The auto-apply test also starts XVpnService to show the setting reaching an
 * app first found during that start.
 */
package dev.soldavo.android.dnschanger.setting;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import app.data.AppRepository;
import app.data.SettingsRepository;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.TestApps;
import dev.soldavo.android.dnschanger.vpn.XVpnService;
import shadows.ShadowVpnServiceBuilder;

/** The settings screen: auto-apply behind its purchase, hiding ads by a rewarded ad, always-on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsRepository settings = new SettingsRepository(app);
    private SettingsActivity activity;

    @Before
    public void setUp() {
        BillingClient.resetForTests();
        // No load error, no shows yet, and a reward of 24 "hours", which the expiry check turns
        // into 24 × 3,600,000 ms.
        RewardedAd.loadError = null;
        RewardedAd.showCount = 0;
        RewardedAd.rewardType = "hours";
        RewardedAd.rewardAmount = 24;
        ShadowVpnServiceBuilder.reset();
        // Null means no consent intent is needed; alwaysOnAsksForVpnPermissionFirst sets one
        // instead.
        ShadowVpnService.setPrepareResult(null); // the VPN permission is granted
    }

    private void launch() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Runs only tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void autoApplyIsBoughtFirstThenTogglesAndNewAppTakesItInNextTunnel() {
        launch();
        assertEquals(View.VISIBLE, activity.autoApplyHintView.getVisibility());
        // Before the purchase, the tap launches the billing flow for pid_feature_01 and leaves the
        // setting and switch off.
        click(R.id.auto_apply_to_new_apps_layout);
        assertEquals(asList("pid_feature_01"), BillingClient.lastLaunchedProductIds);
        assertFalse(settings.isAutoApplyToNewApps());
        assertFalse(activity.autoApplySwitch.isChecked());

        // Simulates the store's purchase callback; the screen hides the hint and turns the setting
        // on with no further tap.
        BillingClient.deliverPurchaseUpdate(Collections.singletonList(new Purchase(
                "pid_feature_01", BillingClient.ProductType.INAPP, Purchase.PurchaseState.PURCHASED, "t-auto")));
        idle();
        assertEquals(View.GONE, activity.autoApplyHintView.getVisibility());
        assertTrue(activity.autoApplySwitch.isChecked()); // a purchase turns it on
        // Two taps turn it off and on again, showing the stored value and the switch move
        // together.
        click(R.id.auto_apply_to_new_apps_layout);
        assertFalse(settings.isAutoApplyToNewApps());
        click(R.id.auto_apply_to_new_apps_layout);
        assertTrue(settings.isAutoApplyToNewApps());
        assertTrue(activity.autoApplySwitch.isChecked());

        // the app-list refresh of the next VPN start gives the new app the value
        settings.setSelectedDnsId("Cloudflare DNS;1.1.1.1;1.0.0.1");
        // game and bank are stored with useVpn false; news is only installed, so the start's app
        // refresh, asked for by the third argument, must add it.
        TestApps.addApp(app, 10301, "com.example.game", false);
        TestApps.addApp(app, 10302, "com.example.bank", false);
        TestApps.install(app, "com.example.news", 10303, android.Manifest.permission.INTERNET);
        assertTrue(XVpnService.sendStartVpn(app, true, true));
        XVpnService service = Robolectric.buildService(XVpnService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // the setup runs on the service's own thread
        for (int i = 0; i < 3 && ShadowVpnServiceBuilder.establishCount == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            shadowOf(service.eventThread.getLooper()).idle();
            idle();
        }
        // news took the auto-apply value and is routed through the VPN, so the disallowed list
        // holds only game and bank, in that order.
        assertTrue(new AppRepository(app).getAppByPackageName("com.example.news").useVpn);
        assertEquals(asList("com.example.game", "com.example.bank"), ShadowVpnServiceBuilder.lastEstablished.disallowedApps);

        // a refund locks it again and turns it off
        settings.putValue("is_purchased_auto_apply_to_new_apps", "false");
        idle();
        assertFalse(settings.isAutoApplyToNewApps());
        assertFalse(activity.autoApplySwitch.isChecked());
        assertEquals(View.VISIBLE, activity.autoApplyHintView.getVisibility());
    }

    @Test
    public void rewardedAdTurnsAdsOffUntilExpiryAndClearsBanner() {
        settings.setShowAds(true);
        launch();
        FrameLayout banner = activity.findViewById(R.id.ad_view_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Turning ads off first asks for confirmation; the setting stays on until the rewarded ad
        // has been shown.
        click(R.id.show_ads_layout);
        assertTrue(settings.isShowAds()); // only the watched ad turns them off
        long before = System.currentTimeMillis();
        // before is taken just ahead of the confirm, so the expiry must fall 86,400,000 ms (24
        // hours) after some instant between before and now.
        activity.confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, RewardedAd.showCount);
        assertFalse(activity.loadingDialog.isShowing());
        assertFalse(settings.isShowAds());
        assertFalse(activity.showAdsSwitch.isChecked());
        long expiry = settings.getLong("hide_ads_expiration_time");
        assertTrue(expiry >= before + 24 * 3600000L && expiry <= System.currentTimeMillis() + 24 * 3600000L);
        // The banner is hidden and its ad view removed.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        // turning ads back on is free, and within the period off again needs no new ad
        click(R.id.show_ads_layout);
        assertTrue(settings.isShowAds());
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(R.id.show_ads_layout);
        assertFalse(settings.isShowAds());
        assertEquals(1, RewardedAd.showCount);
    }

    @Test
    public void alwaysOnWithPermissionGrantedOpensAlwaysOnDialog() {
        launch();
        click(R.id.always_on_mode_layout);
        // With the permission granted, the tap goes straight to the prompt, whose positive button
        // opens the system VPN settings.
        assertTrue(activity.vpnPromptDialog.isShowing());
        activity.vpnPromptDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void alwaysOnAsksForVpnPermissionFirst() {
        Intent consent = new Intent("test.VPN_CONSENT");
        // A non-null prepare result means consent is needed, so the tap shows a dialog first and
        // then starts the consent intent for result with request code 100.
        ShadowVpnService.setPrepareResult(consent);
        launch();
        click(R.id.always_on_mode_layout);
        assertNull(activity.vpnPromptDialog);
        activity.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        // A cancelled result opens no prompt; only RESULT_OK for that request opens it.
        shadowOf(activity).receiveResult(request.intent, SettingsActivity.RESULT_CANCELED, null);
        assertNull(activity.vpnPromptDialog);
        shadowOf(activity).receiveResult(request.intent, SettingsActivity.RESULT_OK, null);
        assertTrue(activity.vpnPromptDialog.isShowing());
    }

    @Test
    public void aboutShowsDialogAndBackCloses() {
        launch();
        click(R.id.about_layout);
        assertTrue(activity.dialog.isShowing());
        click(R.id.action_bar_back_btn_layout);
        assertTrue(activity.isFinishing());
    }
}
