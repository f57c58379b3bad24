/*
 * Shows a notification that lets the user fix a resolvable availability problem, checked when the
 * handler gets message 1 on its looper. The constructor picks a looper and keeps the application
 * context, and handleMessage uses that context for the availability check, the resolution intent
 * and the notification. Message 1 is the only code it handles: any other code is logged as a
 * warning and dropped. Statuses outside the resolvable set produce no notification at all.
 */
package app.availability;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import ads.binder.LooperHandler;
import compat.PendingIntentFlags;

public final class AvailabilityHandler extends LooperHandler {

    public final ApiAvailability availability;
    public final Context appContext;

    public AvailabilityHandler(ApiAvailability availability, Context context) {
        // A thread with no looper of its own falls back to the main looper, so building the
        // handler on a plain worker thread still gives it a thread to deliver messages on.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 1);
        this.availability = availability;
        // Holding the application context rather than the given one keeps a short-lived context,
        // such as an activity, from being retained by a queued message.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + what);
            return;
        }
        int versionCode = ServicesVersion.code;
        Context context = this.appContext;
        // The result is a status code compared against the resolvable set below.
        int isGooglePlayServicesAvailable = availability.checkAvailability(context, versionCode);
        AtomicBoolean atomicBoolean = ServicesUtil.initialized;
        // Only these status codes can be resolved by the user
        if (isGooglePlayServicesAvailable == 1 || isGooglePlayServicesAvailable == 2 || isGooglePlayServicesAvailable == 3 || isGooglePlayServicesAvailable == 9) {
            Intent intent = availability.getResolutionIntent(isGooglePlayServicesAvailable, context, "n");
            // FLAG_UPDATE_CURRENT makes a repeated notification replace the earlier intent's
            // extras; the mutability flag is combined as the platform level requires. No
            // resolution intent means a null PendingIntent.
            PendingIntent activity = intent == null ? null : PendingIntent.getActivity(context, 0, intent, PendingIntentFlags.mutabilityFlag | PendingIntent.FLAG_UPDATE_CURRENT);
            // The activity argument may be null when no resolution intent was returned.
            availability.showErrorNotification(context, isGooglePlayServicesAvailable, activity);
        }
    }
}
