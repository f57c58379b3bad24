/*
 * Builds and shows the app's single status notification for the DNS changer.
 * showOngoingNotification reads the VPN status and selected DNS entry from settings and maps the
 * status to a state, title and text. It passes these to buildNotification, then either makes a
 * VpnService context a foreground service or posts through the NotificationManager using the state
 * as the id. On Android O and later a notification whose channel was never created is not shown,
 * so createNotificationChannel has to run before any notification is posted.
 */
package app.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.text.TextUtils;

import model.DnsEntry;
import app.compat.ForegroundServiceCompat;
import logging.ExceptionLogger;
import logging.Logger;
import dev.soldavo.android.dnschanger.DnsActivity;
import dev.soldavo.android.dnschanger.R;
import dev.soldavo.android.dnschanger.common.XApplication;

public final class NotificationHelper {
    public static final String LOG_TAG = NotificationHelper.class.getSimpleName() + ":";

    /**
     * Can be null if the system service is unavailable; cancelNotifications and
     * showOngoingNotification both check for that before using it.
     */
    public final NotificationManager notificationManager;

    public NotificationHelper(final Context context) {
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Create the "update status" notification channel.
     *
     * @param application for accessing the {@link Context#NOTIFICATION_SERVICE}.
     */
    public static void createNotificationChannel(final XApplication application) {
        ForegroundServiceCompat.init();
        final NotificationChannel channel =
                ForegroundServiceCompat.createChannel(
                        application.getResources().getString(R.string.notification_channel_name_update_status));
        ForegroundServiceCompat.configureChannel(channel);

        final NotificationManager notificationManager = (NotificationManager)
                application.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null; in that case the failure is only logged and no channel
        // exists.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
            Logger.info(LOG_TAG + "createNotificationChannel: created");
        } else {
            Logger.error(LOG_TAG + "createNotificationChannel: failed to create channel");
        }
    }

    /**
     * State 1 gets the "on" small icon and every other state the "off" icon. State 4 also shows an
     * indeterminate progress bar. A when value of 0 or less means "now", and ongoing only takes
     * effect on Android 13 and up.
     */
    public static Notification buildNotification(final Context context
            , int notificationState, final String title, final String info
            , final String dns, final long when, boolean ongoing) {
        final Intent intent = new Intent(context, DnsActivity.class);
        // The state and a request code travel as extras on the intent that opens DnsActivity when
        // the notification is tapped.
        intent.putExtra("notification_id", notificationState);
        intent.putExtra("notification_request_code", 1);

        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, every build reuses one
        // PendingIntent and replaces its extras instead of creating another; FLAG_IMMUTABLE is
        // required for PendingIntents on Android 12 and up.
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                context
                , 1
                , intent
                , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        final Notification.Builder builder = new Notification.Builder(context);

        // Priority only affects devices below Android O; from O on, importance comes from the
        // channel.
        builder.setPriority(Notification.PRIORITY_MAX);

        // the channel is only set on Android O and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundServiceCompat.setChannelId(builder);
        }

        builder.setContentIntent(pendingIntent);

        //set the small Icon
        if (notificationState == 1) {
            builder.setSmallIcon(R.drawable.notify_dns_60_on_x);
        } else {
            builder.setSmallIcon(R.drawable.notify_dns_60_off_x);
        }

        if (notificationState == 4) {
            //Sets the progress indicator to an indeterminate state
            builder.setProgress(0, 0, true);
        }

        //sets the title
        builder.setContentTitle(title);
        // Example: info "Please wait" and dns "Google" give "Please wait\n(Google)"; with empty
        // info and dns "Google" the text starts with the newline, and with both empty it stays
        // empty.
        final StringBuilder contentText = new StringBuilder();
        if (!TextUtils.isEmpty(info)) {
            contentText.append(info);
        }
        if (!TextUtils.isEmpty(dns)) {
            contentText.append("\n");
            contentText.append("(");
            contentText.append(dns);
            contentText.append(")");
        }
        builder.setContentText(contentText);
        // BigTextStyle lets the expanded notification show the second line, which the one-line
        // content text would cut off.
        builder.setStyle(
                new Notification.BigTextStyle().bigText(contentText)
        );

        builder.setShowWhen(true);
        // Example: when = 0 stamps the notification with the current time instead of the epoch.
        if (when > 0) {
            builder.setWhen(when);
        } else {
            builder.setWhen(System.currentTimeMillis());
        }

        // Below Android 13 the ongoing flag is not set even when requested.
        if (ongoing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                builder.setOngoing(true);
            }
        }

        return builder.build();
    }

    /**
     * Only ids 1 and 2 are cancelled; notifications posted under state 3 or 4 and the foreground
     * notification with id 134 are left as they are.
     */
    public final void cancelNotifications() {
        if (notificationManager != null) {
            notificationManager.cancel(1);
            notificationManager.cancel(2);
            ExceptionLogger.logDebug(new StringBuilder(), LOG_TAG, "showOngoingNotification: cancel");
        }
    }

    /**
     * Returns true once the notification is shown or the service is in the foreground. Returns
     * false if building fails, startForeground throws or there is no NotificationManager.
     */
    public final boolean showOngoingNotification(final Context context
            , final AppRepository appRepository
            , final SettingsRepository settingsRepository
            , final long when) {
        int state;
        String title;
        String info;
        String dns;
        // A null repository is replaced by one created from the context; the AppRepository below
        // is handled the same way.
        SettingsRepository settings =
                (settingsRepository != null)
                        ? settingsRepository
                        : new SettingsRepository(context);
        final int vpnStatus = settings.getVpnStatus();
        // dns is set to null just before the check, so the name always comes from the selected
        // entry, and becomes "" when no entry is selected.
        dns = null;
        if (TextUtils.isEmpty(dns)) {
            final DnsEntry entry = settings.getSelectedDnsItem(false);
            dns = (entry != null) ? entry.name : "";
        }
        Logger.info(LOG_TAG + "showOngoingNotification: vpnStatus=" + vpnStatus + ", dns=" + dns);
        // vpn status: 4 = being turned on, 1 = turned on, 3 = suspended, otherwise turned off;
        // the notification state doubles as the notification id
        if (vpnStatus == 4) {
            // While turning on, dns is cleared, so the text has no "(name)" line.
            state = 4;
            title = context.getResources().getString(R.string.dns_changer_is_being_turned_on);
            info = context.getResources().getString(R.string.please_wait);
            dns = null;
        } else if (vpnStatus == 1) {
            state = 1;
            title = context.getResources().getString(R.string.dns_changer_is_turned_on);
            AppRepository appReq = (appRepository != null)
                    ? appRepository
                    : new AppRepository(context);
            final int appCount = appReq.getCount();
            // A stored value of -1 is counted as 0. Example: 10 apps with 3 unblocked passes 7 to
            // the formatter along with the DNS name.
            int appsBypassedVpn = settings.getInt("unblocked_apps");
            if (appsBypassedVpn == -1) {
                appsBypassedVpn = 0;
            }
            info = VpnUtils.formatDnsToPdAppCount(appCount - appsBypassedVpn, context, dns);
            ExceptionLogger.logDebug(new StringBuilder().append(LOG_TAG).append("showOngoingNotification:")
                    .append(appsBypassedVpn).append("/").append(appCount), ":", info);
            // The DNS name is already part of info, so it is cleared here to keep
            // buildNotification from adding it again as "(name)".
            dns = null;
        } else if (vpnStatus == 3) {
            // Suspended is the only state that keeps dns, so its text ends with the "(name)" line.
            state = 3;
            title = context.getResources().getString(R.string.dns_changer_is_suspended);
            info = context.getResources().getString(R.string.automatically_turn_on_dns_changer_when_network_is_active);
        } else {
            state = 2;
            title = context.getResources().getString(R.string.dns_changer_is_turned_off);
            info = context.getResources().getString(R.string.tap_to_select_dns_provider);
            dns = null;
        }

        Notification notification;
        try {
            // ongoing is true only when the caller is the VpnService itself.
            notification = buildNotification(context, state, title, info, dns, when
                    , context instanceof VpnService);
        } catch (Exception e) {
            Logger.error(LOG_TAG + "showOngoingNotification: buildNotification: " + e);
            notification = null;
        }
        if (notification == null) {
            Logger.error(LOG_TAG + "showOngoingNotification: failed to build notification");
            return false;
        }

        // The foreground path always uses id 134, unlike the notify path below, which uses the
        // state as the id.
        if (context instanceof VpnService) {
            try {
                ((VpnService) context).startForeground(134
                        , notification);
                Logger.info(LOG_TAG + "showOngoingNotification: startForeground");
                return true;
            } catch (Exception e) {
                Logger.error(LOG_TAG + "showOngoingNotification: failed to startForeground: " + e);
                return false;
            }
        } else {
            if (notificationManager != null) {
                // Because the id is the state, for example posting state 2 and then state 1 leaves
                // two separate notifications unless the first is cancelled.
                notificationManager.notify(state, notification);
                Logger.info(LOG_TAG + "showOngoingNotification: notify");
                return true;
            } else {
                return false;
            }
        }
    }
}
