/*
 * Watches network changes for the VPN service when type is 0. When a network becomes available, it
 * reads the stored VPN status. With status 3 it stops the service if no active network exists, or
 * restarts setup if one does. When a network is lost, it stops the VPN but keeps the service. That
 * happens only when the owner's callbackRegistered flag is set, no active network remains, and the
 * status is 1 or 4. Any other type only defers to ConnectivityManager.NetworkCallback.
 */
package app.vpn;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import dev.soldavo.android.dnschanger.vpn.XVpnService;

import app.data.VpnUtils;

import logging.Logger;

/**
 * type selects the behaviour. With 0, owner must be an XVpnService. The library cases (WorkManager's
 * network tracker) are kept out of the build under src/excluded/java.
 */
public final class VpnNetworkCallback extends ConnectivityManager.NetworkCallback {

    /**
     * Cast to XVpnService on every case-0 call, so any other object passed with type 0 throws
     * ClassCastException.
     */
    public final Object owner;
    public final int type;

    public VpnNetworkCallback(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onAvailable(Network network) {
        switch (type) {
            case 0: {
                super.onAvailable(network);
                // Read before the network check so both branches test the same status value.
                int vpnStatus = ((XVpnService) owner).dnsSettings.getVpnStatus();
                Logger.debug("XVpnService:NetworkCallback: onAvailable: status=" + vpnStatus);
                // The Network argument is not inspected; the decision rests only on whether
                // VpnUtils reports any active network.
                if (!VpnUtils.hasActiveNetwork(((XVpnService) owner).context)) {
                    if (vpnStatus == 3) {
                        Logger.debug("XVpnService:NetworkCallback: onAvailable: no network, disconnect vpn, stop service");
                        ((XVpnService) owner).stopVpn(true);
                    }
                } else {
                    // Setup reuses the service's checkNewApps flag. VpnSetupHandler clears that
                    // flag after a successful app-list read, so reconnects skip the scan unless
                    // something sets it again.
                    if (vpnStatus == 3) {
                        Logger.debug("XVpnService:NetworkCallback: onAvailable: network ok, connect vpn");
                        ((XVpnService) owner).setupVpn(false, ((XVpnService) owner).checkNewApps, false);
                    }
                }
                break;
            }
            default:
                super.onAvailable(network);
                break;
        }
    }

    @Override
    public final void onLost(Network network) {
        switch (type) {
            case 0: {
                super.onLost(network);
                int vpnStatus = ((XVpnService) owner).dnsSettings.getVpnStatus();
                Logger.debug("XVpnService:NetworkCallback: onLost: status=" + vpnStatus);
                // The lost-network reaction is gated on the flag, so nothing happens when it is
                // not set.
                if (((XVpnService) owner).callbackRegistered) {
                    if (!VpnUtils.hasActiveNetwork(((XVpnService) owner).context)) {
                        if (vpnStatus == 1 || vpnStatus == 4) {
                            Logger.debug("XVpnService:NetworkCallback: onLost: no network, disconnect vpn, keep service");
                            ((XVpnService) owner).stopVpn(false);
                        }
                    }
                }
                break;
            }
            default:
                super.onLost(network);
                break;
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // Only a default case exists, so every type just forwards to the base class.
        switch (type) {
            default:
                super.onCapabilitiesChanged(network, networkCapabilities);
                break;
        }
    }

}
