/*
 * Runnable that moves a SystemForegroundService into the foreground using the notification id,
 * notification and service type captured at construction.
 */
package app.foreground;

import android.app.Notification;
import android.os.Build;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Puts {@link SystemForegroundService} into the foreground with the given
 * notification, passing the foreground service type on API {@code 29+}.
 */
public final class ForegroundStarter implements Runnable {

    public final SystemForegroundService service;
    public final int notificationId;
    public final Notification notification;
    /**
     * Foreground service type flags; read only on API 29 and later.
     */
    public final int foregroundServiceType;

    public ForegroundStarter(SystemForegroundService service,
    int notificationId,
                                     Notification notification,
                                     int foregroundServiceType) {
    this.service = service;
    this.notificationId = notificationId;
    this.notification = notification;
    this.foregroundServiceType = foregroundServiceType;
    }

    @Override
    public void run() {
        // The startForeground overload that takes a type exists only from API 29; on older
        // versions the type field is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.service.startForeground(this.notificationId,
                    this.notification, this.foregroundServiceType);
        } else {
            this.service.startForeground(this.notificationId,
                    this.notification);
        }
    }
}
