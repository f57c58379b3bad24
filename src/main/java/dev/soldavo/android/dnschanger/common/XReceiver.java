/*
 * Tracks the saved VPN status across device boot and shutdown. Shutdown turns a running status, 1
 * or 4, into 3, which XApplication's startup reads as a request to restart the VPN. On boot the
 * status is only logged.
 */
package dev.soldavo.android.dnschanger.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.SettingsRepository;

import logging.Logger;

public class XReceiver extends BroadcastReceiver {
    public XReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Logger.debug("XReceiver: onReceive: action=" + intent.getAction());
            // A settings store is created from the received context for each broadcast.
            SettingsRepository prefs = new SettingsRepository(context);

            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_LOCKED_BOOT_COMPLETED: {
                    int vpnStatus = prefs.getVpnStatus();
                    Logger.debug("XReceiver: onReceive: status=" + vpnStatus);
                    // Status 3 is only logged here; the restart is done in XApplication.onCreate
                    // when the process starts.
                    if (vpnStatus == 3) {
                        Logger.debug("XReceiver: onReceive: need to start vpn");
                    }
                    break;
                }
                case Intent.ACTION_SHUTDOWN: {
                    int vpnStatus = prefs.getVpnStatus();
                    Logger.debug("XReceiver: onReceive: status=" + vpnStatus);
                    if (vpnStatus == 1 || vpnStatus == 4) {
                        // Other statuses are left as they are, so a VPN that was already stopped
                        // is not restarted after boot.
                        prefs.setVpnStatus(3);
                    }
                    break;
                }
                default: {
                    break;
                }
            }

        }
    }
}
