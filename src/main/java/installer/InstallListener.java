/*
 * Callback that receives the result code and package name of each install or uninstall.
 */
package installer;

public interface InstallListener {
    public void onInstallResult(int resultCode, String packageName);

    public void onUninstallResult(int resultCode, String packageName);
}
