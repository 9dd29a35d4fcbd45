/*
 * A process-wide singleton owns a worker HandlerThread whose Handler routes messages to a
 * WearableMessageHandler; sendMessage queues work onto that thread. The other methods scan the
 * installed apps to build comma-joined package lists, uninstall one package through
 * PackageInstallerHelper, and store connection details in the "connect_wearable" preferences.
 * getInstance must first be called with a non-null context; until then it returns null and the
 * handler does not exist.
 */
package app.stub;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import callback.DeleteObserver;
import installer.PackageInstallerHelper;
import wear.receiver.WearableMessageHandler;

import java.util.List;

public final class WearableStubManager {

    public static final String TAG = "JalveLia:" + WearableStubManager.class
        .getSimpleName();
    public final static String STORAGE_BACKUP_PATH = Environment.getExternalStorageDirectory().getPath()+ "/.BManager_backup";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static WearableStubManager instance = null;
    public final Intent deleteIntent = new Intent(
        "android.samsung.watchmanagerstub.DELETE_PACKAGE_CONFIRMED");
    public Context context = null;
    public String[] cachedPackages = null;
    public HandlerThread workerThread;
    public Handler handler;
    public final String[] accessoryPackages;

    public WearableStubManager() {
        BluetoothAdapter.getDefaultAdapter();
        workerThread = null;
        handler = null;
        accessoryPackages = new String[]{"com.samsung.accessory.fridaymgr", "com.samsung.accessory.popcornmgr",
        "com.samsung.accessory.neobeanmgr", "com.samsung.accessory.paranmgr", "com.samsung.accessory.jellymgr", "com.samsung.accessory.pearlmgr",
        "com.samsung.accessory.berrymgr", "com.samsung.accessory.zenithmgr", "com.samsung.accessory.atticmgr", "com.samsung.accessory.pianomgr",
        "com.samsung.accessory.gemstonemgr"};
    }

    /**
     * The first non-null context creates and initialises the instance, and later context arguments
     * are ignored. A null context before creation returns null without creating anything.
     */
    public static WearableStubManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        if (context != null) {
            instance = new WearableStubManager();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Matches the requested permission without regard to case. An app that requests no
     * permissions, or any exception while scanning, gives false.
     */
    public static boolean hasWearablePermission(PackageInfo info) {

        Log.i(TAG, "check installedSignatureLevelPermission :"+info.packageName);
        try {
            if (info.requestedPermissions != null) {
                for (int i = 0; i < info.requestedPermissions.length; i++) {
                    if ("com.samsung.android.app.watchmanager.permission.GALAXY_WEARABLE_PLUGIN"
                        .equalsIgnoreCase(info.requestedPermissions[i])) {
                        Log.i(TAG, "installedSignatureLevelPermission : PERMISSION_GALAXY_WEARABLE_PLUGIN");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * The thread must be started before getLooper is called, because a HandlerThread that is not
     * running has no looper to hand to the Handler.
     */
    private void init(Context context) {
        Log.i(TAG, "init()");
        this.context = context;
        this.workerThread = new HandlerThread("MsgWorkingThread");
        workerThread.start();
        this.handler = new Handler(workerThread.getLooper(), new WearableMessageHandler(1, this));
    }


    /**
     * The delete observer is assigned before uninstallPackage is called. Any exception from
     * creating the helper or uninstalling is printed and not passed to the caller.
     */
    public void deletePackage(String packageName) {
        Log.i(TAG, "deletePackage::packageName = " + packageName);

        try {
            // 创建 PackageInstallerHelper 实例并卸载包
            PackageInstallerHelper helper = new PackageInstallerHelper(context);
            helper.listener = new DeleteObserver();
            helper.uninstallPackage(packageName);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An app qualifies if it matches one of the first six provider packages, uses the accessory
     * sharedUserId, or requests the plugin permission. Four package names are then excluded, and
     * the survivors are joined with commas. Example: matches a and b give "a,b", and no matches
     * give "". An exception stops the scan but still returns the list built up to that point.
     */
    public String getDeletePackageList() {
        Log.i(TAG, "getDeltePackageListWithSharedUserId");
        String deletePackageStr = "";
        try {
            PackageManager pm = this.context.getPackageManager();
            List<ApplicationInfo> applications = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : applications) {

                // Two lookups are made because flags 0 are enough for sharedUserId, while
                // requestedPermissions is filled only with GET_PERMISSIONS. A package removed
                // during the scan throws here and ends the loop.
                PackageInfo appPackageInfo = pm.getPackageInfo(appInfo.packageName, 0);
                PackageInfo permissionsInfo = pm
                    .getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
                String sharedUserId = appPackageInfo.sharedUserId;
                String packageName = appInfo.packageName;
                boolean hardCoded = false;
                if (packageName != null) {
                    if (!packageName.equals("")) {
                        // Only the first 6 entries of providerPackages are checked, so that
                        // array must hold at least 6.
                        for (int i = 0; i < 6; i++) {
                            if (PackageLists.providerPackages[i].equals(packageName)) {
                                hardCoded = true;
                                Log.i(TAG, appInfo.packageName + " hardcoded to be deleted");
                                break;
                            }
                        }
                    } else {
                        Log.i(TAG, "packageName is empty");
                    }
                } else {
                    Log.i(TAG, "packageName is null");
                }

                if (hardCoded || ("com.samsung.accessory.wmanager".equals(sharedUserId))
                    || hasWearablePermission(permissionsInfo)) {
                    Log.i(TAG, " Adding to del list:: PackageName : " + appInfo.packageName);
                    // The exclusions are applied after matching, so the manager and accessory
                    // packages never appear even when they carry the permission or the shared id.
                    if (!appInfo.packageName.equals("com.samsung.accessory")
                        && !appInfo.packageName.equals("")
                        && !appInfo.packageName
                        .equals("com.samsung.android.app.watchmanager") && !appInfo.packageName
                        .equals("com.samsung.android.app.watchmanager2")) {
                        if (deletePackageStr.equals("")) {
                            deletePackageStr = appInfo.packageName;
                        } else {
                            deletePackageStr =
                                deletePackageStr + "," + appInfo.packageName;
                        }
                    } else {
                        Log.i(TAG, " This Should not be uninstalled : " + appInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "deletePkgStr = " + deletePackageStr);
        return deletePackageStr;
    }

    /**
     * Lists only the packages whose recorded installer is the watch manager app, joined with
     * commas. Unlike the delete list, any exception throws away partial results and returns "".
     */
    public String getInstalledPackageList() {
        Log.i(TAG, "makeInstalledPkgList");
        String installedPkgList = "";
        PackageManager pm = this.context.getPackageManager();
        try {
            List<ApplicationInfo> applications = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : applications) {
                String installerPackageName = pm.getInstallerPackageName(appInfo.packageName);
                if ("com.samsung.android.app.watchmanager".equals(installerPackageName)) {
                    if (installedPkgList.equals("")) {
                        installedPkgList = appInfo.packageName;
                    } else {
                        installedPkgList = installedPkgList + "," + appInfo.packageName;
                    }
                }
            }
            Log.i(TAG,"installed_pkg_list : " + installedPkgList);
            return installedPkgList;
        }catch (Exception e){
            Log.i(TAG, "deleteAllPackages exception");
            return "";
        }
    }

    /**
     * obtainMessage sets what to type, and a null obj leaves msg.obj null. The message is handled
     * later on the worker thread, not the caller's thread.
     */
    public void sendMessage(int type, Object obj) {
        Message msg = this.handler.obtainMessage(type);
        if (obj != null) {
            msg.obj = obj;
        }
        this.handler.sendMessage(msg);
    }

    /**
     * commit writes synchronously on the calling thread. This variant never touches "DATA", so a
     * value stored earlier by saveConnectInfoWithData stays in place.
     */
    public void saveConnectInfo(String deviceAddress, String wmVersion, String requestAppPackageName,
        String deviceName, boolean startActivity, boolean manufacturerType) {
        SharedPreferences.Editor editor = this.context
            .getSharedPreferences("connect_wearable", Context.MODE_PRIVATE)
            .edit();
        editor.putString("MAC",deviceAddress);
        editor.putString("WM_MANAGER", wmVersion);
        editor.putString("request_app_package_name",requestAppPackageName);
        editor.putString("DEVICE_NAME", deviceName);
        editor.putBoolean("IS_MANUFACTURER_TYPE",
                manufacturerType);
        editor.putBoolean("IS_START_ACTIVITY", startActivity);
        editor.commit();
    }

    public void saveConnectInfoWithData(String deviceAddress, String wmVersion, String requestAppPackageName, String deviceName, boolean startActivity, boolean manufacturerType, byte[] data) {
        // Base64.DEFAULT wraps lines and adds a trailing newline, so reading it back needs
        // Base64.decode, not a plain string comparison.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        SharedPreferences.Editor editor = this.context.getSharedPreferences("connect_wearable", Context.MODE_PRIVATE).edit();
        editor.putString("MAC", deviceAddress);
        editor.putString("WM_MANAGER", wmVersion);
        editor.putString("request_app_package_name", requestAppPackageName);
        editor.putString("DEVICE_NAME", deviceName);
        editor.putString("DATA", base64);
        editor.putBoolean("IS_MANUFACTURER_TYPE", manufacturerType);
        editor.putBoolean("IS_START_ACTIVITY", startActivity);
        editor.commit();
    }

}
