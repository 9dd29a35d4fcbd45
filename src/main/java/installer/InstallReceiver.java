/*
 * Handles the status broadcast the package installer sends after a session commit or an uninstall
 * request. One instance is shared through the owning PackageInstallerHelper, whose listener,
 * context and receiver fields it reads and clears. A pending-user-action status launches the
 * system confirmation screen and leaves the receiver registered. Any other status goes to the
 * listener, and a successful install also posts a notification. After that the receiver
 * unregisters itself and drops the owner's reference. The installing flag, set by the helper
 * before registration, picks which listener method is called.
 */
package installer;

import compat.InstallerCompat;

import com.samsung.android.app.watchmanagerstub.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * BroadcastReceiver for the result of a package install or uninstall.
 */
public final class InstallReceiver extends BroadcastReceiver {

    /**
     * Whether for install or uninstall
     */
    public boolean installing;

    /**
     * Source of the listener, the context used for notifications and unregistering, and the
     * receiver field that onReceive clears.
     */
    public final PackageInstallerHelper owner;

    /**
     * Starts in install mode; the helper sets installing again before every registration, so the
     * default only matters if it does not.
     */
    public InstallReceiver(PackageInstallerHelper owner) {
        super();
        this.installing = true;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PackageInstallerHelper owner = this.owner;
        Log.i(PackageInstallerHelper.TAG, "onReceive [" + intent + "], install [" + installing + "]");
        // A broadcast without a status extra counts as STATUS_FAILURE and takes the default
        // branch.
        int statusCode = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        // May be null; only the notification path checks it, and the listener receives it
        // unchanged.
        String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        Log.i(PackageInstallerHelper.TAG, "PackageInstallerCallback: result [" + statusCode + "], message [" + message + "], packageName [" + packageName + "]");
        switch (statusCode) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Log.i(PackageInstallerHelper.TAG, "STATUS_PENDING_USER_ACTION");
                // The system's confirmation screen; the receiver stays for the final result.
                Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // The receiver's context is not an activity, so the confirmation screen needs a
                // new task to start.
                confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirmIntent);
                return;
            case PackageInstaller.STATUS_SUCCESS:
                InstallListener installListener;
                Log.i(PackageInstallerHelper.TAG, "*** STATUS_SUCCESS ***");
                // With no listener set, a success is neither reported nor notified, but the
                // receiver is still unregistered below.
                installListener = owner.listener;
                if (installListener != null) {
                    if (installing) {
                        Context mContext;
                        String mpackageName;
                        String appName;
                        PendingIntent contentIntent;
                        NotificationManager notificationManager;
                        NotificationChannel channel;
                        mContext = owner.context;
                        mpackageName = packageName;
                        if (mContext == null || mpackageName == null) {
                            Log.i(PackageInstallerHelper.TAG, "showNotification mContext||mpackageName is null");
                        } else {
                            Log.i(PackageInstallerHelper.TAG, "showNotification");
                            Uri uri = Uri.parse("samsungapps://ProductDetail/".concat(mpackageName));
                            Intent pushIntent = new Intent(Intent.ACTION_VIEW, uri);
                            pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            // Request code 0 for every package; the intents differ by their data
                            // URI, so each package still gets its own PendingIntent.
                            contentIntent = PendingIntent.getActivity(mContext, 0, pushIntent, PendingIntent.FLAG_IMMUTABLE);
                            // notification bar
                            Notification.Builder mBuilder;
                            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            mBuilder = new Notification.Builder(mContext).setSmallIcon(R.drawable.ic_install_notification);
                            try {
                                PackageManager pm = mContext.getPackageManager();
                                ApplicationInfo appInfo = pm.getApplicationInfo(mpackageName, PackageManager.GET_META_DATA);
                                // The label of the newly installed package is used as the
                                // notification title.
                                appName = (String) pm.getApplicationLabel(appInfo);
                            } catch (final PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                Log.i(PackageInstallerHelper.TAG, "Get App name is null");
                                // If the package cannot be found, the title falls back to this
                                // app's own app_name string.
                                appName = mContext.getResources().getString(R.string.app_name);
                            }
                            mBuilder.setContentTitle(appName)
                                    .setContentText(mContext.getString(R.string.install_complete))
                                    .setWhen(System.currentTimeMillis())
                                    .setShowWhen(true)
                                    .setContentIntent(contentIntent)
                                    .setOngoing(true)
                                    .setAutoCancel(true);
                            // Before Android O, visibility and priority are set on the builder;
                            // from O onward the channel carries these settings.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC).setPriority(Notification.PRIORITY_MIN);
                                // Fixed id 1005, so a later install notification replaces the
                                // earlier one rather than stacking.
                                notificationManager.notify(1005, mBuilder.build());
                            } else {
                                // notification channel
                                channel = InstallerCompat.createNotificationChannel();
                                InstallerCompat.configureChannel(channel);
                                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                                // The channel is registered with the manager before the builder is
                                // bound to it and the notification is posted.
                                notificationManager.createNotificationChannel(channel);
                                InstallerCompat.applyChannel(mBuilder);
                                notificationManager.notify(1005, mBuilder.build());
                            }
                        }
                        // Success is reported as code 1 rather than the raw status value;
                        // uninstall success below does the same.
                        owner.listener.onInstallResult(1, packageName);
                    } else {
                        installListener.onUninstallResult(1, packageName);
                    }
                }
                break;
            default:
                Log.e(PackageInstallerHelper.TAG, "Install failed.");
                installListener = owner.listener;
                if (installListener != null) {
                    if (installing) {
                        // Failures pass the installer's own status code through, for example
                        // STATUS_FAILURE when the extra was missing.
                        installListener.onInstallResult(statusCode, packageName);
                    } else {
                        installListener.onUninstallResult(statusCode, packageName);
                    }
                }
                break;
        }
        // free the receiver after every final result
        try {
            // getInstallReceiver returns this registered instance while owner.receiver still holds
            // it; unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the catch below only logs.
            owner.context.getApplicationContext().unregisterReceiver(owner.getInstallReceiver());
            // Clearing the field makes the next install or uninstall create and register a fresh
            // receiver.
            owner.receiver = null;
            Log.i(PackageInstallerHelper.TAG, "Receiver has been Cleared");
        } catch (Exception e) {
            Log.i(PackageInstallerHelper.TAG, "Error occured when Destory Receiver.");
        }
    }
}
