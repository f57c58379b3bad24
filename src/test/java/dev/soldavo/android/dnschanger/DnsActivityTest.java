/*
 * Drives the launcher DnsActivity and the real XVpnService together under Robolectric. setUp
 * resets the static state of the test BillingClient, the rewarded ad and the VPN builder, grants
 * VPN consent and notifications, and installs two apps. A test launches the screen and clicks it,
 * then runServiceRequest takes the intent the screen sent and feeds it to a single service
 * controller. That controller is created on the first request and reused afterwards, and its event
 * thread is run until done. Asserts read the stored settings, the screen's texts and the DNS
 * servers the last established tunnel received.
 */
package dev.soldavo.android.dnschanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardedAd;

import app.data.SettingsRepository;
import dev.soldavo.android.dnschanger.dns.CustomDnsActivity;
import dev.soldavo.android.dnschanger.vpn.XVpnService;
import model.DnsEntry;
import shadows.ShadowVpnServiceBuilder;

/** The launcher screen: provider choice, connect and disconnect, custom DNS row, always-on tip. */
@RunWith(RobolectricTestRunner.class)
public class DnsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsRepository settings = new SettingsRepository(app);
    private DnsActivity activity;
    /**
     * Null until the first request; later requests reach the same service instance, so a stop or a
     * rebuild meets the tunnel that is already running.
     */
    private ServiceController<XVpnService> service;

    @Before
    public void setUp() {
        BillingClient.resetForTests();
        // RewardedAd's load error and show count are static and would otherwise persist between
        // tests.
        RewardedAd.loadError = null;
        RewardedAd.showCount = 0;
        ShadowVpnServiceBuilder.reset();
        ShadowVpnService.setPrepareResult(null); // the VPN permission is granted
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // An app that uses the internet, and the device's VPN dialogs, which do not and which the
        // tunnel leaves out when no app is left out.
        TestApps.install(app, "com.example.mail", 10101, android.Manifest.permission.INTERNET);
        TestApps.install(app, "com.android.vpndialogs", 1000);
    }

    private void launch() {
        activity = Robolectric.buildActivity(DnsActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // A layout pass (and with it the spinner's selection report) runs on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the start or stop request the screen sent, on the real service. */
    private void runServiceRequest() {
        // getNextStartedService removes the intent it returns, so each call handles the screen's
        // next request in order.
        Intent request = shadowOf(app).getNextStartedService();
        service = (service == null) ? Robolectric.buildService(XVpnService.class, request).create()
                : service.withIntent(request);
        // Passes flags 0 and start id 1 to onStartCommand for each request.
        service.startCommand(0, 1);
        // The tunnel is set up on the service's own thread, after waiting for an old one to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Draining the event thread's looper makes the tunnel established before the asserts, and
        // the final idle lets status updates reach the screen.
        shadowOf(service.get().eventThread.getLooper()).idle();
        idle();
    }

    private void connect() {
        activity.findViewById(R.id.btn_connect).performClick();
        idle();
        runServiceRequest();
    }

    @Test
    public void launchShowsStoredProviderAndItsAddresses() {
        settings.setSelectedDnsId(new DnsEntry("Cloudflare DNS", "1.1.1.1;1.0.0.1").getId());
        launch();
        assertEquals("Cloudflare DNS", activity.spinner.getSelectedItem().toString());
        assertEquals("1.1.1.1", text(R.id.preferred_dns_text));
        assertEquals("1.0.0.1", text(R.id.alternate_dns_text));
        assertEquals(app.getString(R.string.turn_on), text(R.id.btn_connect));
    }

    @Test
    public void remoteDefaultConfigReplacesBuiltInAddressesAndMovesSelection() {
        settings.setSelectedDnsId(new DnsEntry("Cloudflare DNS", "1.1.1.1;1.0.0.1").getId());
        // One entry per built-in provider; an empty entry keeps the built-in one.
        BillingClient.putTestProduct("pid_update_default_dns", "$0.00", "|;1.1.1.2;1.0.0.2\n|||||||");
        launch();
        assertEquals("Cloudflare DNS;1.1.1.2;1.0.0.2", settings.getSelectedDnsId());
        assertEquals("1.1.1.2", text(R.id.preferred_dns_text));
        assertEquals("Google Public DNS;8.8.8.8;8.8.4.4", ((DnsEntry) activity.spinner.getItemAtPosition(0)).getId());
    }

    @Test
    public void connectThenDisconnect() {
        launch();
        connect();
        // Status 1 is stored once the tunnel is up and status 2 once it is down, as the asserts in
        // this test show.
        assertEquals(1, settings.getVpnStatus());
        assertEquals(app.getString(R.string.connected), text(R.id.status_text));
        assertEquals(app.getString(R.string.turn_off), text(R.id.btn_connect));

        activity.findViewById(R.id.btn_connect).performClick();
        idle();
        // Between the click and the service handling the stop, the screen shows disconnecting.
        assertEquals(app.getString(R.string.disconnecting), text(R.id.status_text));
        runServiceRequest();
        assertEquals(2, settings.getVpnStatus());
        assertEquals(app.getString(R.string.disconnected), text(R.id.status_text));
        assertEquals(app.getString(R.string.turn_on), text(R.id.btn_connect));
    }

    @Test
    public void choosingProviderStoresItAndRebuildsRunningTunnel() {
        launch();
        connect();
        // With nothing stored, the provider at position 0 supplies the tunnel's servers.
        assertEquals(Arrays.asList("8.8.8.8", "8.8.4.4"), ShadowVpnServiceBuilder.lastEstablished.dnsServers);

        // Selecting position 1 stores the new id at once and sends a start request, which the next
        // runServiceRequest applies to the running service.
        activity.spinner.setSelection(1);
        idle();
        assertEquals("Cloudflare DNS;1.1.1.1;1.0.0.1", settings.getSelectedDnsId());
        assertEquals("1.1.1.1", text(R.id.preferred_dns_text));
        runServiceRequest();
        assertEquals(Arrays.asList("1.1.1.1", "1.0.0.1"), ShadowVpnServiceBuilder.lastEstablished.dnsServers);
        assertEquals(app.getString(R.string.connected), text(R.id.status_text));
    }

    @Test
    public void refusedPermissionShowsToastAndStaysOff() {
        // A non-null prepare result means Android still has to ask the user for VPN consent.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        launch();
        activity.findViewById(R.id.btn_connect).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The screen shows its own dialog first, and its positive button starts the system consent
        // activity for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled consent must leave the VPN off: a popup asks the user to check always-on, no
        // service start is sent and the status stays 2.
        shadowOf(activity).receiveResult(consent, android.app.Activity.RESULT_CANCELED, null);
        idle();

        PopupWindow toast = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.can_not_prepare_vpn_ask_to_check_always_on),
                ((TextView) toast.getContentView().findViewById(R.id.toast_text_view)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, settings.getVpnStatus());
        assertEquals(app.getString(R.string.disconnected), text(R.id.status_text));
    }

    @Test
    public void customDnsRowOpensScreenOnlyWhenPurchasedOrUsedBefore() {
        launch();
        activity.findViewById(R.id.custom_dns_layout).performClick();
        idle();
        // Without a purchase or earlier use, the click launches the custom DNS purchase and starts
        // no activity.
        assertEquals(Arrays.asList("pid_feature_02"), BillingClient.lastLaunchedProductIds);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Earlier use alone is enough to open CustomDnsActivity, and the next case shows a
        // purchase alone is enough too.
        settings.putValue("is_used_custom_dns_before_paid", "true");
        activity.findViewById(R.id.custom_dns_layout).performClick();
        assertEquals(CustomDnsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        settings.putValue("is_used_custom_dns_before_paid", "false");
        settings.putValue("is_purchased_custom_dns", "true");
        activity.findViewById(R.id.custom_dns_layout).performClick();
        assertEquals(CustomDnsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alwaysOnTipShowsWhenItsRuleSaysSo() {
        // Always-on can be detected from Android N up to R only.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // connecting with the screen open shows it
        launch();
        assertEquals(View.GONE, activity.alwaysOnTipCardLayout.getVisibility());
        connect();
        assertEquals(View.VISIBLE, activity.alwaysOnTipCardLayout.getVisibility());

        // Ticking the don't-show box before closing keeps the tip hidden after a relaunch, even
        // though show_always_on_tip is set back to true.
        activity.alwaysOnTipNotShowCheck.setChecked(true);
        activity.findViewById(R.id.always_on_tip_card_close_btn).performClick();
        assertEquals(View.GONE, activity.alwaysOnTipCardLayout.getVisibility());
        settings.putValue("show_always_on_tip", "true");
        launch();
        assertEquals(View.GONE, activity.alwaysOnTipCardLayout.getVisibility());
    }
}
