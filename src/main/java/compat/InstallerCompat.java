package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Calls of newer SDKs used by the installer: the status receiver and the install notice channel.
 */
public final class InstallerCompat {
    private static final String CHANNEL_ID = "install_notification";

    /**
     * Not exported: the install status is sent by the app's own PendingIntent.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static NotificationChannel createNotificationChannel() {
        return new NotificationChannel(CHANNEL_ID, "Install", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void applyChannel(Notification.Builder builder) {
        builder.setChannelId(CHANNEL_ID);
    }
}
