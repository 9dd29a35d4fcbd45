/*
 * Receives install and uninstall results for a StubDownloadThread and logs both. An install result
 * code other than 1 makes the owner send download status 8.
 */
package app.stub;

import android.util.Log;

import installer.InstallListener;

/**
 * Install result listener of a download task. A failed install reports status 8 (install fail).
 */
public final class InstallCallback implements InstallListener {
    public final int kind;
    public final StubDownloadThread owner;

    public InstallCallback(int kind, StubDownloadThread owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onInstallResult(int resultCode, String packageName) {
        Log.i(StubDownloadThread.TAG, "onInstallResult : " + resultCode + " " + packageName);
        if (resultCode != 1) {
            this.owner.sendStatus(8, "DOWNLOAD_STATUS");
        }
    }

    @Override
    public final void onUninstallResult(int resultCode, String packageName) {
        // Uninstall results never change the owner's download status.
        Log.i(StubDownloadThread.TAG, "onUninstallResult : " + resultCode + " " + packageName);
    }
}
