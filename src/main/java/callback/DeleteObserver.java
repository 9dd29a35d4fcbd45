/*
 * Implements InstallListener by writing the package name and result code of each install or
 * uninstall result to the log under its own tag.
 */
package callback;

import android.util.Log;

import installer.InstallListener;

/**
 * Listener for the uninstall sessions of WearableStubManager.deletePackage; results are only
 * logged.
 */
public final class DeleteObserver implements InstallListener {
    public static final String TAG = "JalveLia:" + DeleteObserver.class.getSimpleName();

    @Override
    public void onInstallResult(int resultCode, String packageName) {
        Log.i(TAG, "onInstallResult : " + packageName + ", resultCode : " + resultCode);
    }

    @Override
    public void onUninstallResult(int resultCode, String packageName) {
        // Logged under the word packageDeleted whatever the code says.
        Log.i(TAG, "packageDeleted : " + packageName + ", returnCode : " + resultCode);
    }
}
