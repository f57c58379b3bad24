/*
 * At process start, creates the notification channel, restarts the VPN when the saved status shows
 * it should be running, and then migrates stored settings. The migration compares the version code
 * saved in the inherited prefs with the installed one. Each block runs when the saved version is
 * below its threshold and the installed version is at or above it, so one upgrade applies every
 * step it crosses, in ascending order. The steps convert the old position-based DNS selection into
 * a name;primary;secondary id and move old AdGuard selections to a current provider entry. They
 * also set tip, ads and first-launch flags.
 */
package dev.soldavo.android.dnschanger.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.vpn.XVpnService;

import ads.OpenAdApplication;

import app.data.NotificationHelper;
import app.data.VpnUtils;

import dns.ui.DnsRepository;

import model.DnsEntry;

import logging.ExceptionLogger;
import logging.Logger;

public class XApplication extends OpenAdApplication {
    @Override
    public final void onCreate() {
        super.onCreate();

        Logger.debug("XApplication: onCreate");

        Context context = getApplicationContext();
        // Created once because the version-3 step adds the custom entry and the version-16 step
        // counts entries.
        DnsRepository repository = new DnsRepository(context);

        // Notification channels exist only from API 26; a failure is logged so that startup
        // continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationHelper.createNotificationChannel(this);
            } catch (Exception ex) {
                ExceptionLogger.log(ex, "XApplication: onCreate: create notification channel failed: ");
            }
        }

        int vpnStatus = prefs.getVpnStatus();
        // Statuses 1, 3 and 4 trigger a restart; XReceiver writes 3 on shutdown when the status
        // was 1 or 4, so a VPN that was running is brought back the next time the process starts.
        if (vpnStatus == 1 || vpnStatus == 3 || vpnStatus == 4) {
            try {
                Logger.debug("XApplication: onCreate: start vpn");
                boolean isStarted = XVpnService.sendStartVpn(context, false, true);
                // When the start fails, the status becomes 2, existing notifications are cleared
                // and the ongoing notification is shown again with -1L.
                if (!isStarted) {
                    Toast.makeText(context, context.getResources().getString(R.string.failed_to_establish_vpn), Toast.LENGTH_SHORT).show();
                    prefs.setVpnStatus(2);

                    NotificationHelper notificationHelper = new NotificationHelper(context);
                    notificationHelper.cancelNotifications();
                    notificationHelper.showOngoingNotification(getApplicationContext(), null, prefs, -1L);
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex, "XApplication: onCreate: start vpn failed: ");
            }
        }

        int prevVersion = prefs.getInt("version_code");
        // Fallback used when the installed version cannot be read
        int newVersion = 26;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            newVersion = packageInfo.versionCode;
        } catch (Exception ex) {
            ExceptionLogger.log(ex, "XApplication: onCreate: get app version failed: 26, ");
        }
        Logger.debug("XApplication: onCreate: update version: " + prevVersion + ">" + newVersion);

        // The version is written only when it has increased; an equal or lower installed version
        // leaves both it and the app-list reload flag untouched.
        if (prevVersion < newVersion) {
            prefs.putValue("version_code", Integer.toString(newVersion));
            prefs.setReloadAppList(true);
            Logger.debug("XApplication: onCreate: updated app");
        }

        // Example: an upgrade from version 2 to 26 runs the blocks for 3, 5, 6, 8, 11, 16, 18, 20,
        // 22 and 23 in that order, all within this one call.
        if (prevVersion < 3 && newVersion >= 3) {
            int selectedIdOld = prefs.getInt("selected_dns_position");
            // An old position of -1 is treated as position 1.
            selectedIdOld = (selectedIdOld == -1) ? 1 : selectedIdOld;


            String customDnsAddress = prefs.getString("custom_dns_addresses");
            customDnsAddress = TextUtils.isEmpty(customDnsAddress) ? "" : customDnsAddress;
            DnsEntry customDns = new DnsEntry(context.getResources().getString(R.string.custom_dns), customDnsAddress);


            Logger.debug("XApplication: onCreate: selected=" + selectedIdOld + ", customDns=" + customDns.name + ";" + customDns.preferredIp + ";" + customDns.alternateIp);
            // The custom entry is stored only when its preferred address is valid IPv4, and the
            // same check guards the selection below, so the selection never points at an entry
            // that was not added.
            if (VpnUtils.isValidIpv4Address(customDns.preferredIp)) {
                Logger.debug("XApplication: onCreate: added customDns");
                repository.add(customDns);
            }


            if (selectedIdOld == 0) {// custom dns
                if (VpnUtils.isValidIpv4Address(customDns.preferredIp)) {
                    prefs.setSelectedDnsId(customDns.getId());
                }

            } else {
                String[] names = context.getResources().getStringArray(R.array.dns_providers);
                String[] addresses = context.getResources().getStringArray(R.array.dns_addresses);
                // Old position 0 meant the custom entry, so position N maps to array index N-1.
                // Example: position 2 with addresses "a;b" gives the id "name;a;b", a single "a"
                // gives "name;a;", and three or more parts leave both addresses empty; an
                // out-of-range position leaves the selection unchanged.
                if (selectedIdOld > 0 && selectedIdOld <= names.length) {
                    int arrayIndex = selectedIdOld - 1;
                    String uName = names[arrayIndex];
                    String uPrimaryAddress = "";
                    String uSecondaryAddress = "";
                    String uAddresses = addresses[arrayIndex];
                    if (!TextUtils.isEmpty(uAddresses)) {
                        String[] uAddressArr = uAddresses.split(";");
                        if (uAddressArr.length == 1) {
                            uPrimaryAddress = uAddressArr[0];
                        } else if (uAddressArr.length == 2) {
                            uPrimaryAddress = uAddressArr[0];
                            uSecondaryAddress = uAddressArr[1];
                        }
                    }
                    prefs.setSelectedDnsId(uName + ";" + uPrimaryAddress + ";" + uSecondaryAddress);
                }
            }

        }


        if (prevVersion < 5 && newVersion >= 5) {
            // The current time is stored as a millisecond string.
            prefs.putValue("tip_change_last_time", Long.toString(System.currentTimeMillis()));
        }

        if (prevVersion < 6 && newVersion >= 6) {
            prefs.setShowDonateTip(true);
        }

        if (prevVersion < 8 && newVersion >= 8) {
            prefs.putValue("first_launch", Boolean.toString(true));
            prefs.putValue("show_guide_tip", Boolean.toString(true));

            prefs.setReloadAppList(true);
            prefs.putValue("show_donate_tip2", Boolean.toString(true));
        }

        // The id this step compares against is built from the same name;primary;secondary layout,
        // so only an exact match of the stored selection is replaced with the entry at index 7 of
        // the provider arrays.
        if (prevVersion < 11 && newVersion >= 11) {
            try {
                String currentDnsId = prefs.getSelectedDnsId();
                // Id under which the former AdGuard entry was stored
                String oldPrimaryAddress = "";
                String oldSecondaryAddress = "";
                String oldAddresses = "176.103.130.130;176.103.130.131";
                if (!TextUtils.isEmpty(oldAddresses)) {
                    String[] oldAddressArr = oldAddresses.split(";");
                    if (oldAddressArr.length == 1) {
                        oldPrimaryAddress = oldAddressArr[0];
                    } else if (oldAddressArr.length == 2) {
                        oldPrimaryAddress = oldAddressArr[0];
                        oldSecondaryAddress = oldAddressArr[1];
                    }
                }
                String adguardAddressAndroid = "AdGuard AdsBlocking DNS;" + oldPrimaryAddress + ";" + oldSecondaryAddress;
                // A null selection would throw here; the catch logs it and leaves the selection
                // unchanged.
                if (currentDnsId.equals(adguardAddressAndroid)) {
                    String[] names = context.getResources().getStringArray(R.array.dns_providers);
                    String[] addresses = context.getResources().getStringArray(R.array.dns_addresses);
                    String uName = names[7];
                    String uPrimaryAddress = "";
                    String uSecondaryAddress = "";
                    String uAddresses = addresses[7];
                    if (!TextUtils.isEmpty(uAddresses)) {
                        String[] uAddressArr = uAddresses.split(";");
                        if (uAddressArr.length == 1) {
                            uPrimaryAddress = uAddressArr[0];
                        } else if (uAddressArr.length == 2) {
                            uPrimaryAddress = uAddressArr[0];
                            uSecondaryAddress = uAddressArr[1];
                        }
                    }
                    String newId = uName + ";" + uPrimaryAddress + ";" + uSecondaryAddress;
                    prefs.setSelectedDnsId(newId);
                    Logger.info("XApplication: onCreate: updated AdGuard: " + newId);
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex, "XApplication: onCreate: update AdGuard name failed: ");
            }

        }

        if (prevVersion < 16 && newVersion >= 16) {
            int customCount = repository.getCount();
            // The flag is written only when custom entries exist and it is not already true.
            if (customCount > 0 && true != prefs.isUsedCustomDnsBeforePaid()) {
                prefs.putValue("is_used_custom_dns_before_paid", Boolean.toString(true));
            }
        }

        if (prevVersion < 18 && newVersion >= 18) {
            String ver18PurchasedNone = prefs.getString("purchased_donate");
            // Ads and the ads tip are enabled unless purchased_donate holds text that parses as
            // true; empty or any other text counts as no purchase.
            if (TextUtils.isEmpty(ver18PurchasedNone) || !Boolean.parseBoolean(ver18PurchasedNone)) {
                prefs.setShowAdsGuideTip(true);
                prefs.setShowAds(true);
            }
        }

        if (prevVersion < 20 && newVersion >= 20) {
            prefs.setShowAdsGuideTip(true);
        }

        // Repeats the version-11 remap for a selection stored under the other AdGuard name.
        if (prevVersion < 22 && newVersion >= 22) {
            try {
                String currentDnsId = prefs.getSelectedDnsId();
                // Id under which the former AdGuard entry was stored
                String oldPrimaryAddress = "";
                String oldSecondaryAddress = "";
                String oldAddresses = "176.103.130.130;176.103.130.131";
                if (!TextUtils.isEmpty(oldAddresses)) {
                    String[] oldAddressArr = oldAddresses.split(";");
                    if (oldAddressArr.length == 1) {
                        oldPrimaryAddress = oldAddressArr[0];
                    } else if (oldAddressArr.length == 2) {
                        oldPrimaryAddress = oldAddressArr[0];
                        oldSecondaryAddress = oldAddressArr[1];
                    }
                }
                String adguardAddressAndroid = "AdGuard Ad-Blocker DNS;" + oldPrimaryAddress + ";" + oldSecondaryAddress;
                if (currentDnsId.equals(adguardAddressAndroid)) {
                    String[] names = context.getResources().getStringArray(R.array.dns_providers);
                    String[] addresses = context.getResources().getStringArray(R.array.dns_addresses);
                    String uName = names[7];
                    String uPrimaryAddress = "";
                    String uSecondaryAddress = "";
                    String uAddresses = addresses[7];
                    if (!TextUtils.isEmpty(uAddresses)) {
                        String[] uAddressArr = uAddresses.split(";");
                        if (uAddressArr.length == 1) {
                            uPrimaryAddress = uAddressArr[0];
                        } else if (uAddressArr.length == 2) {
                            uPrimaryAddress = uAddressArr[0];
                            uSecondaryAddress = uAddressArr[1];
                        }
                    }
                    String newId = uName + ";" + uPrimaryAddress + ";" + uSecondaryAddress;
                    prefs.setSelectedDnsId(newId);
                    Logger.info("XApplication: onCreate: updated AdGuard addresses: " + newId);
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex, "XApplication: onCreate: update AdGuard addresses failed: ");
            }

        }

        if (prevVersion < 23 && newVersion >= 23) {
            prefs.setShowAdsGuideTip(true);
        }
    }
}
