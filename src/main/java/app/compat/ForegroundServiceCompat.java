package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The one notification channel of the app, "update status", which carries the VPN status
 * notification (NotificationHelper). Channels exist from Android O (API 26) on; callers check that.
 */
public final class ForegroundServiceCompat {
    /**
     * A new id makes a new channel; user settings on the old one do not carry over.
     */
    public static final String DEFAULT_CHANNEL_ID = "update_status";

    private ForegroundServiceCompat() {
    }

    /** The channel id is fixed, so there is nothing to prepare. */
    public static void init() {
    }

    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    /** A status notification makes no sound and does not vibrate. */
    public static void configureChannel(NotificationChannel channel) {
        // Must run before the channel is registered; afterwards the system keeps its first sound
        // and vibration settings.
        channel.setSound(null, null);
        channel.enableVibration(false);
    }

    public static void setChannelId(Notification.Builder builder) {
        builder.setChannelId(DEFAULT_CHANNEL_ID);
    }
}
