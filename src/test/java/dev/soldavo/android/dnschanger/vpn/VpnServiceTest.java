/*
 * Tests XVpnService and the app's start-up path by reading the tunnels ShadowVpnServiceBuilder
 * records, the stored VPN status and the foreground notification. start sends the app's own start
 * request, builds the service from the queued intent and calls runSetup, which advances the main
 * looper, drains the service's eventThread, where the tunnel is built, and drains the main looper
 * again. Later requests in a test go to the same controller through withIntent, so establishCount
 * keeps counting. The status is 1 after a finished start, 2 after a stop or a refused start, and 3
 * after network loss or a shutdown while at 1.
 */
package dev.soldavo.android.dnschanger.vpn;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import app.data.AppRepository;
import app.data.SettingsRepository;
import app.vpn.VpnNetworkCallback;
import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.TestApps;
import dns.ui.DnsRepository;
import model.AppEntry;
import model.DnsEntry;
import shadows.ShadowVpnServiceBuilder;
import shadows.ShadowVpnServiceBuilder.Tunnel;

/** The VPN service, its network and boot handling, and the app's start, with the stand-in VPN. */
@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsRepository settings;
    private AppRepository apps;

    @Before
    public void setUp() {
        BillingClient.resetForTests();
        RewardedAd.loadError = null;
        AppOpenAd.showCount = RewardedAd.showCount = 0;
        ShadowVpnServiceBuilder.reset();
        ShadowVpnService.setPrepareResult(null); // the user has let the app run a VPN (Robolectric's default asks)
        settings = new SettingsRepository(app);
        apps = new AppRepository(app);
        // Every test starts from a selection with two IPv4 servers; tests that need another value
        // overwrite it.
        settings.setSelectedDnsId("Cloudflare DNS;1.1.1.1;1.0.0.1");
    }

    @Test
    public void startBuildsTunnelWithSelectedDnsAndAppList() {
        // mail and bank are routed, game is not; with auto-apply left unset the tunnel excludes
        // game and names no allowed apps.
        TestApps.addApp(app, 10101, "com.example.mail", true);
        TestApps.addApp(app, 10102, "com.example.game", false);
        TestApps.addApp(app, 10103, "com.example.bank", true);

        XVpnService service = start().get();

        Tunnel tunnel = ShadowVpnServiceBuilder.lastEstablished;
        assertEquals(asList("1.1.1.1", "1.0.0.1"), tunnel.dnsServers);
        assertEquals(asList("com.example.game"), tunnel.disallowedApps);
        assertTrue(tunnel.allowedApps.isEmpty());
        assertEquals(asList("10.1.10.1/32"), tunnel.addresses);
        assertEquals(app.getString(R.string.app_name), tunnel.session);
        assertEquals(DnsActivity.class.getName(), shadowOf(tunnel.configureIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, settings.getVpnStatus());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.notify_dns_60_on_x, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.dns_changer_is_turned_on), notification.extras.getString(Notification.EXTRA_TITLE));
        // "2 apps" counts the apps stored with useVpn true, here mail and bank.
        assertEquals("Cloudflare DNS to 2 apps", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(DnsActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void appInstalledWhileRunningRebuildsTunnel() {
        TestApps.addApp(app, 10101, "com.example.mail", true);
        TestApps.addApp(app, 10102, "com.example.game", false);
        TestApps.addApp(app, 10103, "com.example.bank", false);
        TestApps.addApp(app, 10105, "com.example.maps", false);
        // With auto-apply on, this tunnel uses an allowed list instead: mail plus the app's own
        // package.
        settings.setAutoApplyToNewApps(true);
        ServiceController<XVpnService> controller = start();
        assertEquals(asList("com.example.mail", app.getPackageName()), ShadowVpnServiceBuilder.lastEstablished.allowedApps);

        TestApps.install(app, "com.example.news", 10104, android.Manifest.permission.INTERNET);
        // The package-added broadcast makes the app queue a new start request, which runs in the
        // same service as start id 2.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));
        shadowOf(Looper.getMainLooper()).idle();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        runSetup(controller.get());

        // The rebuild gives news the auto-apply value, so it joins the list before the app's own
        // package, and the count stays 2 with mail and news routed.
        assertEquals(2, ShadowVpnServiceBuilder.establishCount);
        assertEquals(asList("com.example.mail", "com.example.news", app.getPackageName()),
                ShadowVpnServiceBuilder.lastEstablished.allowedApps);
        assertEquals(1, settings.getVpnStatus());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Cloudflare DNS to 2 apps", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void invalidSelectedDnsStopsService() {
        // An IPv6 preferred address with an empty alternate is refused: no tunnel, a toast, status
        // 2 and a self-stop.
        settings.setSelectedDnsId("Google IPv6;2001:4860:4860::8888;");

        XVpnService service = start().get();

        assertNull(ShadowVpnServiceBuilder.lastEstablished);
        assertEquals(2, settings.getVpnStatus());
        assertEquals(app.getString(R.string.invalid_dns), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopClosesTunnelAndShowsOff() {
        TestApps.addApp(app, 10102, "com.example.game", false);
        ServiceController<XVpnService> controller = start();

        // The stop request goes to the running instance; its tunnel's descriptor is closed and
        // notification 2 shows the off icon.
        XVpnService.sendStopVpn(app);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        assertEquals(2, settings.getVpnStatus());
        assertFalse(ShadowVpnServiceBuilder.lastEstablished.descriptor.getFileDescriptor().valid());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.drawable.notify_dns_60_off_x, shadowOf(manager).getNotification(2).getSmallIcon().getResId());
    }

    @Test
    public void networkLossSuspendsAndReturnRebuilds() {
        TestApps.addApp(app, 10102, "com.example.game", false);
        XVpnService service = start().get();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The callback the service registered is taken and called directly, as the system would.
        VpnNetworkCallback callback = (VpnNetworkCallback) connectivity.getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(7);

        // Clearing networks before onLost leaves no connection, so the service suspends: status 3
        // and tunnel closed, but it keeps running with a suspended notification.
        connectivity.clearAllNetworks();
        callback.onLost(wifi);

        assertEquals(3, settings.getVpnStatus());
        assertFalse(ShadowVpnServiceBuilder.lastEstablished.descriptor.getFileDescriptor().valid());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.dns_changer_is_suspended),
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        // A connected Wi-Fi network is registered before onAvailable so the rebuild can proceed;
        // runSetup then establishes the second tunnel.
        connectivity.addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        callback.onAvailable(wifi);
        runSetup(service);

        assertEquals(2, ShadowVpnServiceBuilder.establishCount);
        assertEquals(1, settings.getVpnStatus());
    }

    @Test
    public void shutdownMarksRunningVpnForRestart() {
        // Shutdown turns status 1 into 3 so the next start resumes; status 2 is left as it is.
        settings.setVpnStatus(1);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, settings.getVpnStatus());

        settings.setVpnStatus(2);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, settings.getVpnStatus());
    }

    @Test
    public void startRestartsSuspendedVpnWithFreshAppList() {
        // mail requests internet, clock requests no permissions.
        TestApps.install(app, "com.example.mail", 10201, android.Manifest.permission.INTERNET);
        TestApps.install(app, "com.example.clock", 10202);
        settings.setVpnStatus(3);

        // Rerunning the application's onCreate with status 3 queues a start request with
        // check_new_apps set.
        app.onCreate();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("action_start_vpn", intent.getAction());
        assertTrue(intent.getBooleanExtra("check_new_apps", false));
        runSetup(Robolectric.buildService(XVpnService.class, intent).create().startCommand(0, 1).get());

        assertEquals(1, settings.getVpnStatus());
        // The refresh stores mail with useVpn false, so it is disallowed, and adds no row for
        // clock.
        AppEntry mail = apps.getAppByPackageName("com.example.mail");
        assertFalse(mail.useVpn);
        assertNull(apps.getAppByPackageName("com.example.clock"));
        assertEquals(asList("com.example.mail"), ShadowVpnServiceBuilder.lastEstablished.disallowedApps);
    }

    @Test
    public void upgradeFromV2MigratesCustomDnsAndLastPosition() {
        // Values of an older install: version 2, a stored list position and a custom address pair.
        settings.putValue("version_code", "2");
        settings.putValue("selected_dns_position", "9");
        settings.putValue("custom_dns_addresses", "192.0.2.1;192.0.2.2");

        // onCreate migrates them: position 9 becomes the selection asserted below, the pair
        // becomes an entry named by R.string.custom_dns, and the version code is raised to 23.
        app.onCreate();

        assertEquals("Yandex DNS;77.88.8.8;77.88.8.1", settings.getSelectedDnsId());
        assertTrue(new DnsRepository(app).contains(new DnsEntry(app.getString(R.string.custom_dns), "192.0.2.1", "192.0.2.2")));
        assertEquals(23, settings.getInt("version_code"));
    }

    /** Sends the app's own start request and runs it in a new service until setup is done. */
    private ServiceController<XVpnService> start() {
        // The send must report success, or no intent would be queued for the service.
        assertTrue(XVpnService.sendStartVpn(app, true, false));
        ServiceController<XVpnService> controller = Robolectric.buildService(XVpnService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        runSetup(controller.get());
        return controller;
    }

    /** Lets the setup posted to the service's thread run, including its wait for the old tunnel. */
    private static void runSetup(XVpnService service) {
        // The 3-second advance lets delayed posted work come due, including the wait for the old
        // tunnel; the last idle runs what the event thread posted back to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(service.eventThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
