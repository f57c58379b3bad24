package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import callback.BroadcastCallback;
import app.result.LogManager;
import network.NetworkEventSink;
import network.VpnStateMachine;

/**
 * The library cases of src/main/java/app/ui/DispatchReceiver (WorkManager's broadcast receivers
 * merged into the app's class): kept out of the build. The app's own cases (0 DnsActivity, 1
 * MainActivity, 3 XVpnService: packages added and removed) stay in the main class.
 */
public final class DispatchReceiver extends BroadcastReceiver {
   public final int kind;
   public final Object target;

   public DispatchReceiver(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      switch (kind) {
         // Kind 2 ignores the intent entirely, even a null one.
         case 2:
            ((BroadcastCallback)target).onBroadcast();
            break;
         case 4:
            // For kind 4 a null intent is dropped rather than passed on.
            if (intent != null) {
               ((NetworkEventSink)target).onIntent(intent);
            }
            break;
         // Every kind except 2 and 4 lands here, so target must then be a VpnStateMachine.
         default:
            // Only connectivity changes reach the state machine; it re-reads the current state and
            // stores it.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
               LogManager.get().debug(VpnStateMachine.TAG, "Network broadcast received");
               VpnStateMachine vpnStateMachine = (VpnStateMachine)target;
               vpnStateMachine.setState(vpnStateMachine.readState());
            }
            break;
      }
   }
}
