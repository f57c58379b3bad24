/*
 * Wraps receiver registration and service start, so callers make one call and the right Context
 * overload is chosen for the running API level. registerCompat has three branches. Below API 33,
 * with RECEIVER_NOT_EXPORTED and no permission, it substitutes the app's own not-exported
 * permission. Below API 26 it drops the flags. Otherwise it passes the flags, masked before API
 * 33. startForegroundCompat uses startForegroundService from API 26 and plain startService before
 * it.
 */
package app.compat;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.internal.play_billing.v1_2;
import com.google.android.gms.internal.play_billing.w1_2;

public abstract class ReceiverCompat {

    public static Intent registerCompat(final Context context,
                                        final BroadcastReceiver receiver,
                                        final IntentFilter filter,
                                        final String permission,
                                        final Handler scheduler,
                                        final int flags) {
        // Below API 33, with RECEIVER_NOT_EXPORTED and no permission, the receiver is guarded by the app's own
        // "<package>.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION". Registration throws unless it is
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (flags & Context.RECEIVER_NOT_EXPORTED) != 0 && permission == null) {
            final String NOT_EXPORTED_PERMISSION = context.getPackageName()+".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            // The result of w1_2.j is compared with PERMISSION_GRANTED; any other value aborts
            // registration with a message naming the permission.
            final int permissionResult = w1_2.j(context, NOT_EXPORTED_PERMISSION);
            if (permissionResult != PERMISSION_GRANTED) {
                throw new RuntimeException(v1_2.j("Permission ", NOT_EXPORTED_PERMISSION, " is required by your application to receive broadcasts, please add it to your manifest"));
            }
            // No flags are passed here, so the not-exported rule rests only on the permission
            // string.
            return context.registerReceiver(receiver, filter, NOT_EXPORTED_PERMISSION, scheduler);
        } else {
            // Registering with flags needs API 26.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Any permission given is still applied; only the flags are lost on these
                // versions.
                return context.registerReceiver(receiver, filter, permission, scheduler);
            }
            // From API 33 the flags are passed on whole; before it only the
            // RECEIVER_VISIBLE_TO_INSTANT_APPS bit is, and other bits are dropped.
            return context.registerReceiver(receiver, filter, permission, scheduler, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? flags : flags & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
        }
    }

    public static ComponentName startForegroundCompat(final Context context, Intent service) {
        // On API 26+ a service started this way must call startForeground shortly after starting,
        // or the system stops it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.startForegroundService(service) : context.startService(service);
    }
}
