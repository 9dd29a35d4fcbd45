/*
 * Installs an APK file by streaming it into a PackageInstaller session and committing it, or asks
 * the installer to uninstall a package. Both paths pass a broadcast IntentSender for
 * ACTION_INSTALL_COMPLETE aimed at this app, and only then register the shared InstallReceiver for
 * that action. The receiver later forwards the outcome to listener and unregisters itself. Callers
 * must set listener before installApk, because its failure paths call it without a null check.
 */
package installer;

import compat.InstallerCompat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public final class PackageInstallerHelper {
    public static final String TAG = ("JalveLia:" + PackageInstallerHelper.class.getSimpleName());

    /**
     * Action string for the install receiver.
     */
    private static final String ACTION_INSTALL_COMPLETE = "com.samsung.android.app.watchmanagerstub.INSTALL_COMPLETE";

    /**
     * Receiver for install and uninstall results
     */
    public InstallReceiver receiver;

    /**
     * Context
     */
    public final Context context;

    public InstallListener listener;

    public PackageInstallerHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the sender the installer uses to report status. Its request code is the given id: the
     * session id for installs, 0 for uninstalls.
     */
    public static IntentSender createStatusIntentSender(Context context, int id) {
        final Intent intent;
        final PendingIntent pendingIntent;
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = new Intent(ACTION_INSTALL_COMPLETE);
            // From Android S a PendingIntent must state its mutability; it is mutable so the
            // installer can add the status extras the receiver reads.
            flags = PendingIntent.FLAG_MUTABLE;
        } else {
            intent = new Intent(ACTION_INSTALL_COMPLETE);
            flags = 0;
        }
        // Restricting the intent to this app's package keeps the status broadcast from reaching
        // other apps.
        intent.setPackage(context.getPackageName());
        pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);
        return pendingIntent.getIntentSender();
    }

    /**
     * Returns without creating a session when fis is null, so no commit happens and no status
     * broadcast follows.
     */
    public static void installPackage(Context context, FileInputStream fis, String packageName) throws IOException {
        if (fis == null) {
            return;
        }

        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        // A full install replaces the whole package rather than adding splits to an existing one.
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        int sessionId = packageInstaller.createSession(params);
        // Both the stream and the session are closed when this block ends, whether the commit
        // succeeds or an IOException propagates.
        try (fis; PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
            // Writes one entry named after the package, starting at offset 0; the length -1 means
            // the total size is not known in advance.
            try (OutputStream out = session.openWrite(packageName, 0, -1)) {
                // Copies in 64 KiB chunks until read returns -1; for example, a 150,000-byte file
                // takes three reads of 65536, 65536 and 18928 bytes.
                byte[] buffer = new byte[65536];
                int bytesRead;
                long writtenBytes = 0L;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                    writtenBytes += bytesRead;
                }
                Log.w(TAG, "wrote totally " + writtenBytes + " bytes");
                // fsync forces the written bytes to storage before the stream closes and the
                // session is committed.
                session.fsync(out);
            }

            // The commit happens only after the write stream is closed, and its status comes back
            // asynchronously through the broadcast sender.
            session.commit(createStatusIntentSender(context, sessionId));
            Log.w(TAG, "commit called");
        }
    }

    /**
     * Returns the install receiver, creating a new one if it has been freed
     * since the last request.
     */
    public InstallReceiver getInstallReceiver() {
        if (receiver == null) {
            receiver = new InstallReceiver(this);
        }
        return receiver;
    }

    public void installApk(String packageName, File tempFile) {
        Context mContext;
        mContext = context;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(tempFile);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException");
            e.printStackTrace();
            // A missing file is reported at once with STATUS_FAILURE, and no session is created.
            listener.onInstallResult(PackageInstaller.STATUS_FAILURE, packageName);
            return;
        }
        try {
            // Commits before the receiver is registered; the status broadcast arrives later,
            // asynchronously.
            installPackage(mContext, fis, packageName);
            // Marks the receiver for install mode before registering it, so onReceive calls
            // onInstallResult.
            getInstallReceiver().installing = true;
            // register Receiver
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // From API 34, context-registered receivers must declare whether they are
                    // exported, so registration goes through InstallerCompat.
                    InstallerCompat.registerReceiver(mContext.getApplicationContext(), getInstallReceiver(), new IntentFilter(ACTION_INSTALL_COMPLETE));
                } else {
                    // A null permission and null handler deliver the broadcast on the main thread
                    // without a sender check.
                    mContext.getApplicationContext().registerReceiver(getInstallReceiver(), new IntentFilter(ACTION_INSTALL_COMPLETE), null, null);
                }
                Log.i(TAG, "install Receiver registered");
            } catch (Exception e) {
                // A registration failure is only logged, so the listener never hears the install
                // result.
                Log.i(TAG, "Error occured when Regist Install Receiver." + e);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            e.printStackTrace();
            // Write or commit failures are reported as STATUS_FAILURE, and no receiver is
            // registered.
            listener.onInstallResult(PackageInstaller.STATUS_FAILURE, packageName);
        }
    }

    public void uninstallPackage(String packageName) {
        final Context context;
        int id = 0;

        context = this.context;

        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        // Request code 0 is used for every uninstall request.
        installer.uninstall(packageName, createStatusIntentSender(context, id));
        // Switches the shared receiver to uninstall mode, so onReceive calls onUninstallResult.
        getInstallReceiver().installing = false;
        // register Receiver
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                InstallerCompat.registerReceiver(context.getApplicationContext(), getInstallReceiver(), new IntentFilter(ACTION_INSTALL_COMPLETE));
            } else {
                context.getApplicationContext().registerReceiver(getInstallReceiver(), new IntentFilter(ACTION_INSTALL_COMPLETE), null, null);
            }
            Log.i(TAG, "Uninstall Receiver registered");
        } catch (Exception e) {
            Log.i(TAG, "Error occured when Regist Uninstall Receiver." + e);
        }
    }
}
