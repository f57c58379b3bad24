/*
 * Runs VPN setup on the Looper that the handler is built with. sendSetup packs the chosen DNS
 * entry and two flags into a message with what 1, and handleMessage unpacks them and configures a
 * VpnService.Builder on vpnService. Setup aborts early on status 2, or when the callback is
 * registered and no network is active. It can rebuild the stored app list under VpnUtils.LOCK,
 * adds the entry's valid IPv4 DNS servers, then either allows only unblocked apps or disallows the
 * blocked ones. On success it sets status 1, stores the bypass count, shows the ongoing
 * notification and closes the previous interface. Every exit clears settingUp, and every failure
 * also stops the VPN.
 */
package app.vpn;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.vpn.XVpnService;

import app.data.VpnUtils;

import model.DnsEntry;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public final class VpnSetupHandler extends Handler {

    /**
     * Used only in handleMessage's first log line; the later logs carry a literal prefix.
     */
    public static final String TAG = VpnSetupHandler.class.getSimpleName() + ":";

    /**
     * Must be assigned before a message is handled, since handleMessage reads the service from
     * here on every message.
     */
    public XVpnService vpnService;

    /**
     * The bundle keys must match the ones handleMessage reads. A mismatched key silently falls
     * back to the defaults there: check new apps true, ignore Google Play false.
     */
    public final synchronized void sendSetup(
            final DnsEntry selectedDnsItem,
            final boolean checkNewApps,
            final boolean ignoreGooglePlay,
            final long delayMillis
    ) {
        Message msg = Message.obtain();
        // 1 is the only code handleMessage acts on; other codes are just logged.
        msg.what = 1;
        Bundle data = new Bundle();
        data.putBoolean("check_new_apps", checkNewApps);
        data.putBoolean("ignore_google_play", ignoreGooglePlay);
        data.putParcelable("selected_dns_item", selectedDnsItem);
        msg.setData(data);
        // With a delay of 0 the message runs after any messages already due on the queue.
        sendMessageDelayed(msg, delayMillis);
    }

    public VpnSetupHandler(final Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.debug(TAG + "handleMessage:msg=" + msg.what);
        if (msg.what == 1) {
            Bundle data = msg.getData();
            // If the entry is missing, reading its name throws, and the outer catch stops the VPN.
            DnsEntry selectedDnsItem = data.getParcelable("selected_dns_item");
            boolean checkNewApps = data.getBoolean("check_new_apps", true);
            boolean ignoreGooglePlay = data.getBoolean("ignore_google_play", false);
            // Read once into a local so the whole setup works against a single service reference.
            XVpnService service = vpnService;
            try {
                // Status 2 aborts before any builder work and fully stops the service.
                if (service.dnsSettings.getVpnStatus() == 2) {
                    Logger.info("XVpnService:setupVpn: establishing but turned off");
                    service.stopVpn(true);
                    service.settingUp = false;
                    return;
                }
                // Unlike the status-2 case, stopVpn(false) keeps the service running.
                if (service.callbackRegistered && !VpnUtils.hasActiveNetwork(service.context)) {
                    Logger.info("XVpnService:setupVpn: establishing but no active network, keep service");
                    Context context = service.context;
                    Toast.makeText(context,
                            context.getResources()
                                    .getString(R.string.automatically_turn_on_dns_changer_when_network_is_active_2),
                            Toast.LENGTH_SHORT).show();
                    service.stopVpn(false);
                    service.settingUp = false;
                    return;
                }
                Logger.debug("XVpnService:setupVpn: establishing");
                // Builder is an inner class of VpnService, so it is created through the service
                // instance.
                VpnService.Builder builder = service.new Builder();
                // The tunnel interface gets a single /32 address.
                builder.addAddress("10.1.10.1", 32);
                if (checkNewApps) {
                    Logger.debug("XVpnService:setupVpn: check new apps: waiting lock");
                    // Serialises app-list reads and rewrites with other holders of VpnUtils.LOCK.
                    synchronized (VpnUtils.LOCK) {
                        List installedApps = VpnUtils.getInstalledApplications(service.context);
                        // On a null list the flag stays set, so the next setup that passes it
                        // scans again.
                        if (installedApps != null) {
                            service.checkNewApps = false;
                            int hashCode = VpnUtils.computeInstalledAppsHash(installedApps);
                            // Rebuild the stored app list only when the installed apps have changed
                            if (service.dnsSettings.getInt("installed_apps_hash_code") != hashCode) {
                                Logger.debug("XVpnService:setupVpn: updating app list");
                                ArrayList appList = VpnUtils.getAppList(service.context, service.appStore,
                                        service.dnsSettings, installedApps, true);
                                // An empty list leaves the stored hash unchanged, so a later scan
                                // with the same apps tries the rebuild again.
                                if (appList.size() > 0) {
                                    service.appStore.clearApps();
                                    service.appStore.addApps(appList);
                                    service.dnsSettings.putValue("installed_apps_hash_code", String.valueOf(hashCode));
                                    service.dnsSettings.setReloadAppList(false);
                                    appList.clear();
                                }
                                Logger.debug("XVpnService:setupVpn: updated app list");
                            }
                            installedApps.clear();
                        }
                    }
                }
                // Comes after the app-list refresh, so a missing entry is only noticed after that
                // work is done.
                Logger.info("XVpnService:setupVpn: selected dns: " + selectedDnsItem.name);
                // Each address is added only if it is valid IPv4. If neither is valid, no DNS
                // server is added and setup carries on.
                if (VpnUtils.isValidIpv4Address(selectedDnsItem.preferredIp)) {
                    builder.addDnsServer(selectedDnsItem.preferredIp);
                    Logger.debug("XVpnService:setupVpn: added preferred dns");
                }
                if (VpnUtils.isValidIpv4Address(selectedDnsItem.alternateIp)) {
                    builder.addDnsServer(selectedDnsItem.alternateIp);
                    Logger.debug("XVpnService:setupVpn: added alternate dns");
                }
                int unblockedAppsNum;
                // In allow-list mode only the listed apps are routed through the VPN. The count
                // includes only the apps the builder accepted.
                if (service.appStore.isAllowListMode()) {
                    ArrayList unblockedApps = service.appStore.getUnblockedApps();
                    int size = unblockedApps.size();
                    unblockedAppsNum = 0;
                    for (int index = 0; index < size; index++) {
                        String app = (String) unblockedApps.get(index);
                        if (XVpnService.addAllowedApp(builder, app)) {
                            unblockedAppsNum++;
                        }
                    }
                    // The Google Play packages and this app's own package are allowed without
                    // adding to the count.
                    if (ignoreGooglePlay) {
                        XVpnService.addAllowedApp(builder, "com.android.vending");
                        XVpnService.addAllowedApp(builder, "com.google.android.gms");
                    }
                    XVpnService.addAllowedApp(builder, service.context.getPackageName());
                    unblockedApps.clear();
                } else {
                    ArrayList blockedApps = service.appStore.getBlockedApps();
                    int size = blockedApps.size();
                    // blocked becomes true only when the builder accepts an app. The skipped
                    // Google Play apps raise the count but not this flag.
                    boolean blocked = false;
                    int blockedAppsNum = 0;
                    for (int index = 0; index < size; index++) {
                        String app = (String) blockedApps.get(index);
                        // Google Play apps are skipped but still counted as blocked
                        if (ignoreGooglePlay && ("com.android.vending".equals(app) || "com.google.android.gms".equals(app))) {
                            blockedAppsNum++;
                            continue;
                        }
                        if (XVpnService.addDisallowedApp(builder, app)) {
                            blockedAppsNum++;
                            blocked = true;
                        }
                    }
                    blockedApps.clear();
                    // When no listed app could be disallowed, the package from
                    // getNonInternetPackage is tried. If that fails too, setup aborts below.
                    if (!blocked) {
                        if (XVpnService.addDisallowedApp(builder, VpnUtils.getNonInternetPackage(service.context))) {
                            blocked = true;
                        }
                        Logger.debug("XVpnService:setupVpn: no blocked apps: added=" + blocked);
                    }
                    unblockedAppsNum = service.appStore.getCount() - blockedAppsNum;
                    if (!blocked) {
                        Logger.info("XVpnService:setupVpn: failed, no blocked apps");
                        Context context = service.context;
                        Toast.makeText(context, context.getResources().getString(R.string.no_selected_apps),
                                Toast.LENGTH_SHORT).show();
                        service.stopVpn(true);
                        service.dnsSettings.putValue("unblocked_apps", String.valueOf(0));
                        service.settingUp = false;
                        return;
                    }
                }
                // Exceptions from establish are caught here, so they take the same failure path as
                // a null return.
                try {
                    service.vpnInterface = builder.setSession(service.getString(R.string.app_name))
                            .setConfigureIntent(PendingIntent.getActivity(service.context, 0,
                                    new Intent(service.context, DnsActivity.class),
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                            .establish();
                } catch (Exception e) {
                    Logger.info("XVpnService:setupVpn: establish: " + e);
                    service.vpnInterface = null;
                }
                // VpnService.establish returns null when the app is not prepared for VPN or
                // consent was revoked.
                if (service.vpnInterface == null) {
                    Logger.info("XVpnService:setupVpn: failed, stop service");
                    Context context = service.context;
                    Toast.makeText(context, context.getResources().getString(R.string.failed_to_establish_vpn),
                            Toast.LENGTH_SHORT).show();
                    service.stopVpn(true);
                    service.dnsSettings.putValue("unblocked_apps", String.valueOf(0));
                    service.settingUp = false;
                } else {
                    Logger.info("XVpnService:setupVpn: established: " + service.vpnInterface);
                    // Set only while still negative, so the first timestamp is kept across later
                    // re-establishments.
                    if (service.lastSeenNetwork < 0L) {
                        service.lastSeenNetwork = System.currentTimeMillis();
                    }
                    // Status 1 is one of the values that VpnNetworkCallback.onLost reacts to.
                    service.dnsSettings.setVpnStatus(1);
                    // Stored as the apps that bypass the tunnel; readers show the total less this.
                    service.dnsSettings.putValue("unblocked_apps", String.valueOf(service.appStore.getCount() - unblockedAppsNum));
                    // Any existing notifications are cancelled before the ongoing one is shown.
                    service.notificationHelper.cancelNotifications();
                    // If the notification can't be shown, the just-established VPN is torn down.
                    if (!service.notificationHelper.showOngoingNotification(service.context, service.appStore, service.dnsSettings,
                            service.lastSeenNetwork)) {
                        Logger.info("XVpnService:setupVpn: can't show notification, stop service");
                        Context context = service.context;
                        Toast.makeText(context, context.getResources().getString(R.string.failed_to_establish_vpn),
                                Toast.LENGTH_SHORT).show();
                        service.stopVpn(true);
                        service.dnsSettings.putValue("unblocked_apps", String.valueOf(0));
                        service.settingUp = false;
                    } else {
                        Logger.debug("XVpnService:setupVpn: unblockedAppsNum=" + unblockedAppsNum);
                        service.settingUp = false;
                        Logger.debug("XVpnService:setupVpn: closing old interface");
                        // The previous interface is closed only after the new one is established
                        // and the notification is shown.
                        XVpnService.closeInterface(service.oldVpnInterface);
                        service.establishedTime = System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                // Any other exception, including the one from a missing DNS entry, fully stops the
                // service.
                Logger.info("XVpnService:setupVpn: establishing: exception: " + e);
                service.stopVpn(true);
                service.settingUp = false;
            }
        }
    }
}
