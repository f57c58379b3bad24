package app.vpn;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.result.LogManager;

import network.VpnStateMachine;

/**
 * The library cases of src/main/java/app/vpn/VpnNetworkCallback (WorkManager's
 * NetworkStateTracker callback merged into the app's class): kept out of the build. The app's own
 * case (type 0, the VPN service's callback) stays in the main class.
 */
public final class VpnNetworkCallback extends ConnectivityManager.NetworkCallback {

    public final Object owner;
    public final int type;

    public VpnNetworkCallback(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onLost(Network network) {
        switch (type) {
            // Every type, 0 included, takes this branch, so owner must be a VpnStateMachine
            // whenever onLost fires.
            default: {
                LogManager.get().debug(VpnStateMachine.TAG, "Network connection lost");
                VpnStateMachine vpnStateMachine = (VpnStateMachine) owner;
                // Re-applies the current state rather than moving to a new one.
                vpnStateMachine.setState(vpnStateMachine.getCurrentState());
                break;
            }
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        switch (type) {
            // Only type 1 reacts to capability changes. Other types defer to the platform
            // callback's own handling.
            case 1: {
                LogManager.get().debug(VpnStateMachine.TAG, "Network capabilities changed: " + networkCapabilities);
                VpnStateMachine vpnStateMachine = (VpnStateMachine) owner;
                // Same re-application as onLost, triggered by any capability change.
                vpnStateMachine.setState(vpnStateMachine.getCurrentState());
                break;
            }
            default:
                super.onCapabilitiesChanged(network, networkCapabilities);
                break;
        }
    }

}
