/*
 * Runs the VPN service that routes traffic through a user-selected DNS server. Callers reach it
 * through sendStartVpn or sendStopVpn, which deliver start and stop actions to onStartCommand.
 * onStartCommand calls setupVpn, which checks permission, the DNS entry and the network, then
 * hands the build to eventHandler on a background thread. stopVpn closes the interfaces and
 * updates the stored status and the notification. onCreate registers observers for app-list
 * content, package installs and removals, and cellular or Wi-Fi networks, and onDestroy
 * unregisters them. setupVpn and stopVpn are synchronized on the instance, so they never
 * interleave.
 */
package dev.soldavo.android.dnschanger.vpn;

import androidx.core.content.ContextCompat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import model.DnsEntry;
import app.data.AppRepository;
import app.data.NotificationHelper;
import app.data.ProviderUris;
import app.data.SettingsRepository;
import app.data.VpnUtils;
import app.ui.DispatchReceiver;
import app.ui.PreferenceObserver;
import app.vpn.VpnNetworkCallback;
import app.vpn.VpnSetupHandler;

import dev.soldavo.android.dnschanger.R;

import logging.ExceptionLogger;
import logging.Logger;

public class XVpnService extends VpnService {

    public static final int defaultFlags = 0;
    public XVpnService context;

    /**
     * Built during field initialisation, so the no-argument Handler attaches to the looper of the
     * thread constructing the service.
     */
    public PreferenceObserver contentObserver = new PreferenceObserver(this, new Handler(), 3);
    public DispatchReceiver packageReceiver = new DispatchReceiver(3, this);

    // variables related to vpn
    public SettingsRepository dnsSettings;
    public AppRepository appStore;
    public NotificationHelper notificationHelper;
    public HandlerThread eventThread;
    /**
     * Bound to eventThread's looper in onCreate, so setup messages run off the main thread;
     * onDestroy removes pending messages of type 1 and quits that thread.
     */
    public VpnSetupHandler eventHandler;
    /**
     * Stays registered only while callbackRegistered is true; onDestroy sets this field to null
     * after unregistering it, so it is unregistered at most once.
     */
    public VpnNetworkCallback networkCallback = new VpnNetworkCallback(0, this);

    // data used for VPN
    public ParcelFileDescriptor vpnInterface = null;
    /**
     * Set by setupVpn to the interface that was current when the last setup was dispatched;
     * stopVpn closes it and clears it only when the service itself stops.
     */
    public ParcelFileDescriptor oldVpnInterface = null;

    // other variables
    public long lastSeenNetwork;
    public long establishedTime;
    /**
     * Compared against the current time in setupVpn to enforce a 2000 ms gap between closing an
     * interface and building a new one.
     */
    public long lastInterfaceCloseTime;
    /**
     * Read from other threads, hence volatile; true only if registerNetworkCallback returned
     * without throwing, and setupVpn uses it to decide whether a missing network should pause
     * setup.
     */
    public volatile boolean callbackRegistered = false;
    /**
     * Guards against overlapping setups; setupVpn sets it and clears it on each early return, but
     * leaves it true once setup is handed to eventHandler.
     */
    public volatile boolean settingUp = false;
    public volatile boolean checkNewApps = true;

    // Overrides

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.debug("XVpnService:onCreate");
        context = this;

        // initialize variables
        appStore = new AppRepository(context);
        dnsSettings = new SettingsRepository(context);
        notificationHelper = new NotificationHelper(context);

        // A dedicated thread keeps VPN setup work, queued by setupVpn with an optional delay, off
        // the main thread.
        eventThread = new HandlerThread("XVpnService_EventHandlerThread");
        eventThread.start();
        eventHandler = new VpnSetupHandler(eventThread.getLooper());
        // The handler calls back into this instance, so the reference must be set before any setup
        // message can be sent.
        eventHandler.vpnService = this;

        // -1 is also what stopVpn passes to the notification once the service stops.
        lastSeenNetwork = -1;
        // Starting the clock at creation means any later close-then-reopen is measured from a real
        // timestamp.
        lastInterfaceCloseTime = System.currentTimeMillis();

        // watch content changes

        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.registerContentObserver(ProviderUris.APPS_URI, false, contentObserver);

        // watch package changes

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, intentFilter);

        // watch network changes
        try {
            callbackRegistered = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            // A request with several transport types matches a network that has any one of them,
            // so the callback sees either cellular or Wi-Fi networks.
            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            if (connectivityManager != null) {
                connectivityManager.registerNetworkCallback(requestBuilder.build(), networkCallback);
                callbackRegistered = true;
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, "XVpnService:registerNetworkCallback: ");
        }

        // show connecting notification
        dnsSettings.setVpnStatus(4);
        notificationHelper.cancelNotifications();
        notificationHelper.showOngoingNotification(context, appStore, dnsSettings, lastSeenNetwork);
        Logger.debug("XVpnService:onCreate: shown connecting notification");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug("XVpnService:onDestroy");

        // unregister change watchers
        if (contentObserver != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        // unregister package receiver
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        // unregister network callback
        callbackRegistered = false;
        if (networkCallback != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e, "XVpnService:unregisterNetworkCallback: ");
            }
            networkCallback = null;
        }
        // stop things
        stopVpn(true);
        // Locks the handler so that removing queued messages does not overlap other code that
        // synchronizes on it.
        synchronized (eventHandler) {
            eventHandler.removeMessages(1);
        }
        // quitSafely lets messages already due finish, while delayed ones still queued are
        // dropped.
        eventThread.quitSafely();
    }

    @Override
    public final void onRevoke() {
        super.onRevoke();
        Logger.debug("XVpnService:onRevoke: stop service");
        stopVpn(true);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("XVpnService:onStartCommand");
        if (intent != null && intent.getAction() != null) {
            Logger.debug("XVpnService:onStartCommand: action=" + intent.getAction());
            switch (intent.getAction()) {
                // The system start and the user start share one path; extras missing from a system
                // intent fall back to prepared=false, checkNewApps=true and
                // ignoreGooglePlay=false.
                case VpnService.SERVICE_INTERFACE:      // when it is launched by Android
                case "action_start_vpn": {        // request from user's action
                    int oldStatus = dnsSettings.getVpnStatus();
                    // Any start from a stored status other than 1 sets the always-on tip flag
                    // again.
                    if (oldStatus != 1) {
                        dnsSettings.putValue("show_always_on_tip", Boolean.toString(true));
                    }

                    // check variables
                    boolean prepared = intent.getBooleanExtra("prepared_vpn", false);
                    checkNewApps = intent.getBooleanExtra("check_new_apps", true);
                    boolean ignoreGooglePlay = intent.getBooleanExtra("ignore_google_play", false);
                    Logger.debug("XVpnService:onStartCommand: prepared=" + prepared + ", checkNewApps=" + checkNewApps + ", play=" + ignoreGooglePlay);

                    // start vpn setup
                    setupVpn(prepared, checkNewApps, ignoreGooglePlay);
                    break;
                }
                case "action_stop_vpn":    // request from user's action
                    // While always-on is active, the service is not stopped directly: the user
                    // gets a toast and the system VPN settings open so the mode can be turned off
                    // there.
                    if (VpnUtils.isAlwaysOnVpnSupported() && VpnUtils.isAlwaysOnEnabled(context)) {
                        Toast.makeText(context, R.string.always_on_mode_turn_off_toast_description, Toast.LENGTH_SHORT).show();
                        VpnUtils.startVpnSettings(context, true);
                    } else {
                        stopVpn(true);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A restart with a null intent, or an intent without an action, stops the service
            // instead of leaving it idle.
            stopSelf();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed; a new
        // start intent is needed.
        return START_NOT_STICKY;
    }

    // supporting functions

    public static boolean addAllowedApp(VpnService.Builder builder, String packageName) {
        try {
            builder.addAllowedApplication(packageName);
            return true;
        } catch (Exception e) {
            Logger.warn("XVpnService:Failed to addAllowedApplication: " + packageName + ", " + e);
            return false;
        }
    }

    public static boolean addDisallowedApp(VpnService.Builder builder, String packageName) {
        try {
            builder.addDisallowedApplication(packageName);
            return true;
        } catch (Exception e) {
            Logger.warn("XVpnService:Failed to addDisallowedApplication: " + packageName + ", " + e);
            return false;
        }
    }

    /**
     * Closing null is a no-op and close errors are only logged, so stopVpn can close both
     * descriptors in turn without checks.
     */
    public static void closeInterface(ParcelFileDescriptor interfaceFd) {
        if (interfaceFd != null) {
            try {
                Logger.debug("XVpnService:closeInterface: " + interfaceFd);
                interfaceFd.close();
            } catch (Exception e) {
                Logger.warn("XVpnService:closeInterface: error: " + e.toString());
            }
        }
    }

    /**
     * Returns either the consent Intent or an Integer: 1 when VpnService.prepare returns null
     * because permission is already held, 3 when always-on mode blocks preparation, 4 on any other
     * exception. A toast is already shown for 3 and 4.
     */
    public static Object prepareVpn(Context context) {
        Intent intent;
        try {
            intent = VpnService.prepare(context);
        } catch (IllegalStateException e) {
            // Legacy always-on mode does not allow preparing the VPN connection
            Logger.warn("XVpnService:prepareVpn: unavailable in Legacy Always-on mode");
            String error = context.getResources().getString(R.string.do_not_support_in_always_on_mode);
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            return 3;
        } catch (Exception e) {
            Logger.warn("XVpnService:prepareVpn: exception: " + e);
            String error = context.getResources().getString(R.string.failed_to_establish_vpn);
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            return 4;
        }
        if (intent != null) {
            // Android will check for user's permission for this action
            // check if always-on mode is turned on or not
            boolean isBlocked = false;
            // If reading the secure setting throws SecurityException, isBlocked stays false and
            // the consent intent is still returned.
            if (VpnUtils.isAlwaysOnVpnSupported()) {
                try {
                    String alwaysOnApp = Settings.Secure.getString(context.getContentResolver(), "always_on_vpn_app");
                    // Any non-empty package name here counts as blocked, and prepare has already
                    // returned non-null by this point.
                    isBlocked = !TextUtils.isEmpty(alwaysOnApp);
                } catch (SecurityException e) {
                    Logger.warn(VpnUtils.TAG + "isExistAlwaysOnVpnApp: " + e);
                    Toast.makeText(context, R.string.always_on_mode_not_work_from_s_os, Toast.LENGTH_SHORT).show();
                }
            }
            if (isBlocked) {
                // another app is set as always-on VPN
                Logger.warn("XVpnService:prepareVpn: unavailable in Always-on mode");
                String error = context.getResources().getString(R.string.do_not_support_in_always_on_mode);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                return 3;
            }
            Logger.debug("XVpnService:prepareVpn: request user permission");
            return intent;
        } else {
            // Android won't check for user's permission for this action
            Logger.debug("XVpnService:prepareVpn: already got user permission");
            return 1;
        }
    }

    /**
     * Returns true once the intent is handed to the system, and false if that throws;
     * ignore_google_play is always false from this sender.
     */
    public static boolean sendStartVpn(Context context, boolean prepared, boolean checkNewApps) {
        try {
            Intent intent = new Intent(context, XVpnService.class);
            intent.setAction("action_start_vpn");
            intent.putExtra("prepared_vpn", prepared);
            intent.putExtra("check_new_apps", checkNewApps);
            intent.putExtra("ignore_google_play", false);
            // From API 26 on, a background start must go through startForegroundService, so both
            // senders pick the call by SDK level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (Exception e) {
            ExceptionLogger.log(e, "XVpnService:sendStartVpn: ");
        }
        return false;
    }

    public static void sendStopVpn(Context context) {
        try {
            Intent intent = new Intent(context, XVpnService.class);
            intent.setAction("action_stop_vpn");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e, "XVpnService:sendStopVpn: ");
        }
    }

    /**
     * The notification is refreshed before the settingUp check, so a duplicate request still
     * updates it even though its setup is ignored.
     */
    public final synchronized void setupVpn(boolean prepared, boolean checkNewApps, boolean ignoreGooglePlay) {
        Logger.debug("XVpnService:setupVpn: prepared=" + prepared + ", checkNewApps=" + checkNewApps + ", callback=" + callbackRegistered + ", play=" + ignoreGooglePlay);
        // show notification first time
        dnsSettings.setVpnStatus(4);
        notificationHelper.cancelNotifications();
        notificationHelper.showOngoingNotification(context, appStore, dnsSettings, lastSeenNetwork);

        if (settingUp) {
            Logger.debug("XVpnService:setupVpn: already setting, ignored");
            return;
        }

        settingUp = true;

        // check user's permission
        if (!prepared) {
            Object result = XVpnService.prepareVpn(context);
            Logger.debug("XVpnService:setupVpn: prepareVpn: " + result);
            // An Intent means user consent is still needed, and a service cannot show that prompt,
            // so it stops and asks the user to open the app. Integer 1 falls through and setup
            // continues.
            if (result instanceof Intent) {
                // show warning
                String error = getResources().getString(R.string.can_not_prepare_vpn_open_app_and_try_again);
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                Logger.warn("XVpnService:setupVpn: can't prepareVpn, stop service");
                stopVpn(true);
                settingUp = false;
                return;
            } else if (result instanceof Integer) {
                // always-on mode => we have already shown notice
                if (((int) result) == 3) {
                    Logger.warn("XVpnService:setupVpn: can't prepareVpn because of always-on mode, stop service");
                    stopVpn(true);
                    settingUp = false;
                    return;
                }
                // exception =>  we have already shown notice
                if (((int) result) == 4) {
                    Logger.warn("XVpnService:setupVpn: can't prepareVpn because of exception, stop service");
                    stopVpn(true);
                    settingUp = false;
                    return;
                }
                // other cases => Android did not check for user's permission
            }
        }

        // get dns server
        DnsEntry dnsEntry = dnsSettings.getSelectedDnsItem(false);
        // Only preferredIp is checked, and it must be a valid IPv4 address; a null entry stops the
        // service the same way.
        if (dnsEntry == null || !VpnUtils.isValidIpv4Address(dnsEntry.preferredIp)) {
            Logger.warn("XVpnService:setupVpn: failed, dns is invalid: " + (dnsEntry != null ? "false" : "null"));
            String error = context.getResources().getString(R.string.invalid_dns);
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            stopVpn(true);
            settingUp = false;
            return;
        }
        // When no network is active, stopVpn(false) closes the interfaces but keeps the service
        // running, so it can set up again once a network appears.
        if (callbackRegistered && !VpnUtils.hasActiveNetwork(context)) {
            Logger.warn("XVpnService:setupVpn: no active network, keep service");
            String error = context.getResources().getString(R.string.automatically_turn_on_dns_changer_when_network_is_active_2);
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            stopVpn(false);
            settingUp = false;
            return;
        }

        long delay = 0;
        if (oldVpnInterface != null) {
            // Example: the interface closed 500 ms ago, so delay = 2000 - 500 = 1500 ms; closed
            // 3000 ms ago gives -1000, clamped to 0.
            delay = 2000 - (System.currentTimeMillis() - lastInterfaceCloseTime);
            if (delay < 0) delay = 0;
            Logger.warn("XVpnService:setupVpn: wait for closing old interface: " + delay);
        }

        // The current interface is kept as the old one before the handler builds a replacement, so
        // stopVpn can still close both.
        oldVpnInterface = vpnInterface;
        eventHandler.sendSetup(dnsEntry, checkNewApps, ignoreGooglePlay, delay);
    }

    // delay = 2 sec: use to close vpn interface completely before start new vpn interface

    public final synchronized void stopVpn(boolean stopService) {
        // Both descriptors are closed on every call, but the fields keep them when stopService is
        // false, so the next setupVpn still sees oldVpnInterface non-null and waits out the rest
        // of the 2-second gap.
        closeInterface(vpnInterface);
        closeInterface(oldVpnInterface);
        lastInterfaceCloseTime = System.currentTimeMillis();
        if (stopService) {
            vpnInterface = null;
            oldVpnInterface = null;

            // update notification
            dnsSettings.setVpnStatus(2);
            try {
                // this step will remove notification, do it before cancelNotifications
                stopForeground(true);
            } catch (Exception e) {
                Logger.warn("XVpnService:stopVpn: stopForeground: " + e);
            }
            notificationHelper.cancelNotifications();
            // Passes -1 for the network instead of lastSeenNetwork, and uses the application
            // context because the service is about to stop.
            notificationHelper.showOngoingNotification(getApplicationContext(), appStore, dnsSettings, -1);
        } else {
            // update notification
            dnsSettings.setVpnStatus(3);
            notificationHelper.cancelNotifications();
            notificationHelper.showOngoingNotification(context, appStore, dnsSettings, lastSeenNetwork);
        }
        if (stopService) {
            // stop the service only when asked to
            stopSelf();
        }
    }

}
