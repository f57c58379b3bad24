/*
 * Reacts to package install and removal broadcasts on behalf of a DnsActivity, a MainActivity or
 * an XVpnService. Each event is passed to VpnUtils.handlePackageChange along with the owner's app
 * store and settings, and a flag that is true for an add and false for a removal. A null intent, a
 * null action, any other action and any kind other than 0, 1 or 3 are ignored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.VpnUtils;
import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.MainActivity;
import dev.soldavo.android.dnschanger.vpn.XVpnService;
import logging.Logger;

/**
 * Broadcast receiver shared by several owners; kind picks how target is cast: 0 DnsActivity, 1
 * MainActivity, 3 XVpnService. The library kinds (2, 4 and the rest) are kept out of the build
 * (src/excluded/java/app/ui/DispatchReceiver.java).
 */
public final class DispatchReceiver extends BroadcastReceiver {
   /**
    * Fixed at construction; it decides the cast of target on every broadcast.
    */
   public final int kind;
   public final Object target;

   public DispatchReceiver(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      int kind = this.kind;
      Object target = this.target;
      switch (kind) {
         case 0: {
            DnsActivity dnsActivity = (DnsActivity)target;
            // Both the intent and its action are null-checked before the action is compared by
            // exact string.
            if (intent != null && intent.getAction() != null) {
               Logger.debug("DnsActivity:BroadcastReceiver.onReceive: action=" + intent.getAction());

               String action = intent.getAction();
               // An app update on Android delivers a removal followed by an add, so both calls
               // below can run for one update.
               if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                  VpnUtils.handlePackageChange(context, dnsActivity.appStore, dnsActivity.settings, false, intent);
               } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                  VpnUtils.handlePackageChange(context, dnsActivity.appStore, dnsActivity.settings, true, intent);
               }
            }
            break;
         }
         // Same handling as kind 0, but it uses the activity's recentAppsStore.
         case 1: {
            MainActivity mainActivity = (MainActivity)target;
            if (intent != null && intent.getAction() != null) {
               Logger.debug("MainActivity: BroadcastReceiver.onReceive: action=" + intent.getAction());

               String action = intent.getAction();
               if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                  VpnUtils.handlePackageChange(context, mainActivity.recentAppsStore, mainActivity.settings, false, intent);
               } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                  VpnUtils.handlePackageChange(context, mainActivity.recentAppsStore, mainActivity.settings, true, intent);
               }
            }
            break;
         }
         // The service passes its dnsSettings as the settings object.
         case 3: {
            XVpnService vpnService = (XVpnService)target;
            if (intent != null && intent.getAction() != null) {
               Logger.debug("XVpnService:BroadcastReceiver.onReceive: action=" + intent.getAction());

               String action = intent.getAction();
               if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                  VpnUtils.handlePackageChange(context, vpnService.appStore, vpnService.dnsSettings, false, intent);
               } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                  VpnUtils.handlePackageChange(context, vpnService.appStore, vpnService.dnsSettings, true, intent);
               }
            }
            break;
         }
      }
   }
}
