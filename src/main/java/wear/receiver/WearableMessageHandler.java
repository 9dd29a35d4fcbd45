/*
 * Handles Handler messages for three kinds of owner, where kind picks the type that owner is cast
 * to on each message. For a WearableStubManager owner, each message code is one wearable event.
 * These events include connecting a device from intent extras and advertising data, removing or
 * uninstalling packages, reacting to installs and replacements, and direct connects. The connect
 * paths store details in the connect_wearable preferences before asking WatchManagerUtils to
 * launch something. For a HandlerThreadHolder owner, code 1 runs a posted Runnable and code 0
 * quits the thread once no task is queued, both under the holder's lock.
 */
package wear.receiver;

import threading.HandlerThreadHolder;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import checks.ObjectChecks;

import com.samsung.android.app.watchmanagerstub.DeletePackageDialog;

import config.CscInfo;
import deleter.PackageDeleter;

import java.util.Arrays;

import app.stub.StubDataParser;
import app.stub.WearableStubManager;
import app.stub.WatchManagerUtils;

public final class WearableMessageHandler implements Handler.Callback {
    // 0: owner is a PackageDeleter, 1: a WearableStubManager, otherwise a HandlerThreadHolder
    public final int kind;

    /**
     * The object each message acts on. It is cast to the type that kind selects on every call, so
     * pairing a kind with the wrong owner type fails with a ClassCastException at the first
     * message, not at construction.
     */
    public final Object owner;

    public WearableMessageHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Dispatches on the fixed kind first, then on msg.what inside each branch; any kind other
        // than 0 or 1 is treated as a thread holder.
        switch (this.kind) {
            case 0:
                // Returning false for other codes tells the Handler this callback did not consume
                // the message, so the Handler's own handleMessage runs instead.
                if (msg.what != 0) {
                    return false;
                }
                PackageDeleter packageDeleter = (PackageDeleter) this.owner;
                ObjectChecks.check(msg.obj);
                synchronized (packageDeleter.lock) {
                    // always ends in a NullPointerException
                    throw null;
                }
            case 1:
                return handleManagerMessage(msg);
            default:
                return handleThreadMessage(msg);
        }
    }

    /**
     * Treats message.what as an event code and message.obj as its payload, whose type depends on
     * the code: an Intent for 4, 5, 10, 11, 12 and 13, a Bundle for 9, and nothing read for 6 and
     * 7. Every path returns true, including unknown codes, so the Handler never falls back to its
     * own handling. The local i starts at 1 and is reused as a flag in case 5 and as a loop index
     * in case 13.
     */
    boolean handleManagerMessage(Message message) {
        int i = 1;
        ((WearableStubManager) this.owner).handler.obtainMessage();
        Log.i(WearableStubManager.TAG, "Command = " + message.what);
        switch (message.what) {
            case 4:
                Log.i(WearableStubManager.TAG, "ANDROID_GEAR1_CONNECT");
                Intent intent = (Intent) message.obj;
                String mac = intent.getStringExtra("MAC");
                String postName = intent.getStringExtra("WM_MANAGER");
                String deviceName = intent.getStringExtra("DEVICE_NAME");
                // An empty MAC or manager name skips both the stored settings and the launch; the
                // generic name "watchmanager" is replaced by the variant WatchManagerUtils picks
                // for this device.
                if (!(mac.equals("") || postName.equals(""))) {
                    if ("watchmanager".equals(postName)) {
                        postName = WatchManagerUtils.getPlatformVariant(((WearableStubManager) this.owner).context);
                    }
                    Log.i(WearableStubManager.TAG, "connectAndroidGear : postName : " + postName);
                    // commit() writes synchronously, so the four values are on disk before the
                    // launch call below runs; request_app_package_name is reset to "" so an
                    // earlier requester does not carry over.
                    SharedPreferences.Editor edit = ((WearableStubManager) this.owner).context.getSharedPreferences("connect_wearable", Context.MODE_PRIVATE).edit();
                    edit.putString("MAC", mac);
                    edit.putString("WM_MANAGER", postName);
                    edit.putString("request_app_package_name", "");
                    edit.putString("DEVICE_NAME", deviceName);
                    edit.commit();
                    WatchManagerUtils.launchDevicePlugin(((WearableStubManager) this.owner).context, postName);
                }
                break;
            case 5:
                String parseBleDeviceType;
                String str;
                Log.i(WearableStubManager.TAG, "WEARABLE_CONNECT");
                Intent connectIntent = (Intent) message.obj;
                String address = connectIntent.getStringExtra("MAC");
                String intentDeviceName = connectIntent.getStringExtra("DEVICE_NAME");
                String requestPackage = connectIntent.getStringExtra("request_app_package_name");
                boolean shouldStartActivity = connectIntent.getBooleanExtra("IS_START_ACTIVITY", false);
                // DATA holds the raw bytes that are logged in full here, parsed below and, on
                // newer releases, saved alongside the connection.
                byte[] dataBytes = connectIntent.getByteArrayExtra("DATA");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("connectWearable : from *");
                stringBuilder.append(requestPackage);
                stringBuilder.append("* - ");
                stringBuilder.append(address);
                stringBuilder.append(" / ");
                stringBuilder.append(Arrays.toString(dataBytes));
                Log.i(WearableStubManager.TAG, stringBuilder.toString());
                stringBuilder = new StringBuilder("connectWearable - DEVICE_NAME from intent: ");
                stringBuilder.append(intentDeviceName);
                Log.i(WearableStubManager.TAG, stringBuilder.toString());
                // An empty address or absent DATA skips parsing and reaches the "data is null" log
                // below; a present but zero-length array gets its own log and also stops.
                if (!(address.equals("") || dataBytes == null)) {
                    if (dataBytes.length == 0) {
                        Log.i(WearableStubManager.TAG, "Device Type is BT, but extra DATA length is 0.");
                        break;
                    }
                    try {
                        StubDataParser stubDataParser = new StubDataParser(dataBytes);
                        // The test is inverted: the block entered here covers a null parse result
                        // or any type other than 1, while the code after the block, from the
                        // MANUFACTURER_TYPE_OLD log on, is the type 1 path.
                        if (stubDataParser.data == null || stubDataParser.dataType != 1) {
                            if (stubDataParser.data != null) {
                                int dataType = stubDataParser.dataType;
                                // Types 2 and 3 share one path; a non-null result of any other
                                // type falls through to the "unexpected type" log.
                                if (dataType == 2 || dataType == 3) {
                                    StringBuilder samsungBuilder = new StringBuilder("MANUFACTURER_TYPE_SAMSUNG,is Tablet Model = ");
                                    boolean isTablet;
                                    try {
                                        // The tablet answer comes from a system feature first and
                                        // CscInfo second, with any exception counted as false; it
                                        // is only logged and changes nothing that follows.
                                        isTablet = ((WearableStubManager) this.owner).context.getPackageManager()
                                                .hasSystemFeature("com.samsung.feature.device_category_tablet")
                                                ? true : CscInfo.getInstance().isTablet();
                                    } catch (Exception tabletException) {
                                        Log.w(WearableStubManager.TAG, "isTabletModel() : " + tabletException.toString());
                                        isTablet = false;
                                    }
                                    Log.i(WearableStubManager.TAG, samsungBuilder.append(isTablet).toString());
                                    byte[] deviceId = stubDataParser.parsed.ids;
                                    // Only a device id of exactly two bytes is acted on; a null id
                                    // or one of any other length is logged as not handled.
                                    if (deviceId != null && deviceId.length == 2) {
                                        int sdkVersion = Build.VERSION.SDK_INT;
                                        // From SDK 35 on, the id bytes are ignored and the
                                        // platform variant is always used. Below that, the first
                                        // byte picks the name: a value outside 1 to 4 gives
                                        // "_INIT", and 4 with a positive second byte leaves the
                                        // switch without saving or launching. Any other pair gives
                                        // the variant. For example, {7, 0} yields "_INIT", {4, 2}
                                        // does nothing, and {4, 0} and {2, 9} yield the variant.
                                        if (sdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                                            parseBleDeviceType = WatchManagerUtils.getPlatformVariant(((WearableStubManager) this.owner).context);
                                        } else {
                                            byte deviceCategory = deviceId[0];
                                            if (deviceCategory < 1 || deviceCategory > 4) {
                                                parseBleDeviceType = "_INIT";
                                            } else {
                                                if (deviceCategory == 4 && deviceId[1] > 0) {
                                                    break;
                                                }
                                                parseBleDeviceType = WatchManagerUtils.getPlatformVariant(((WearableStubManager) this.owner).context);
                                            }
                                        }
                                        // From SDK 33 the raw DATA bytes are saved together with
                                        // the connection, while older releases save without them;
                                        // the true argument marks this path, and the type 1 path
                                        // passes false.
                                        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                                            ((WearableStubManager) this.owner).saveConnectInfoWithData(address, parseBleDeviceType, requestPackage, intentDeviceName, shouldStartActivity, true, dataBytes);
                                        } else {
                                            ((WearableStubManager) this.owner).saveConnectInfo(address, parseBleDeviceType, requestPackage, intentDeviceName, shouldStartActivity, true);
                                        }
                                        WatchManagerUtils.launchDevicePlugin(((WearableStubManager) this.owner).context, parseBleDeviceType);
                                        break;
                                    }
                                    Log.i(WearableStubManager.TAG, "this is not handled by stub..device_id = " + Arrays.toString(deviceId));
                                    break;
                                }
                            }
                            StringBuilder unexpectedBuilder = new StringBuilder("unexpected type : ");
                            unexpectedBuilder.append(stubDataParser.dataType);
                            Log.i(WearableStubManager.TAG, unexpectedBuilder.toString());
                            break;
                        }
                        StringBuilder oldTypeBuilder = new StringBuilder();
                        oldTypeBuilder.append("MANUFACTURER_TYPE_OLD");
                        Log.i(WearableStubManager.TAG, oldTypeBuilder.toString());
                        StringBuilder arrayBuilder = new StringBuilder();
                        arrayBuilder.append("Array[");
                        // Builds "Array[a, b, c]" by hand; the index check keeps a separator off
                        // the last element, so {1, 2} prints "Array[1, 2]".
                        for (int index = 0; index < dataBytes.length; index++) {
                            arrayBuilder.append(dataBytes[index]);
                            if (index < dataBytes.length - 1) {
                                arrayBuilder.append(", ");
                            }
                        }
                        arrayBuilder.append("]");
                        Log.i(WearableStubManager.TAG, arrayBuilder.toString());
                        // The type 1 path derives the target name directly from the raw bytes
                        // instead of from the parser's id.
                        parseBleDeviceType = WatchManagerUtils.parseBleDeviceType(dataBytes);
                        Log.i(WearableStubManager.TAG, "postName = " + parseBleDeviceType);
                        // "notsupport" only logs a warning and skips saving and launching,
                        // reaching the return true below.
                        if ("notsupport".equals(parseBleDeviceType)) {
                            Log.w(WearableStubManager.TAG, "not support in JalveLia!");
                        } else {
                            if (parseBleDeviceType.equals("watchmanager")) {
                                parseBleDeviceType = WatchManagerUtils.getPlatformVariant(((WearableStubManager) this.owner).context);
                                Log.i(WearableStubManager.TAG, "finalPostName = " + parseBleDeviceType);
                            }
                            // i, still 1 here, acts as a flag: from SDK 33 it becomes 0 and
                            // selects the save that keeps the DATA bytes.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                i = 0;
                            }
                            if (i != 0) {
                                ((WearableStubManager) this.owner).saveConnectInfo(address, parseBleDeviceType, requestPackage, intentDeviceName, shouldStartActivity, false);
                            } else {
                                ((WearableStubManager) this.owner).saveConnectInfoWithData(address, parseBleDeviceType, requestPackage, intentDeviceName, shouldStartActivity, false, dataBytes);
                            }
                            WatchManagerUtils.launchDevicePlugin(((WearableStubManager) this.owner).context, parseBleDeviceType);
                            break;
                        }
                        return true;
                    } catch (Exception exception) {
                        // Any exception from parsing or saving is printed and ends the event
                        // without a launch.
                        exception.printStackTrace();
                        break;
                    }
                }
                Log.i(WearableStubManager.TAG, "data is null");
                break;
            case 6:
                Log.i(WearableStubManager.TAG, "GM_REMOVED");
                // finished is committed as false before any work and set to true only at the very
                // end, so the stored flag stays false if anything in between throws.
                SharedPreferences.Editor removingEditor = ((WearableStubManager) this.owner).context.getSharedPreferences("gmremoving", Context.MODE_PRIVATE).edit();
                removingEditor.putBoolean("finished", false);
                removingEditor.commit();
                int sdkInt = Build.VERSION.SDK_INT;
                Log.i(WearableStubManager.TAG, "deletePacakgeCalled in PACKAGE_REMOVED");
                Log.i(WearableStubManager.TAG, "deleteAllPackages");
                ((WearableStubManager) this.owner).cachedPackages = null;
                // Because the cache was cleared just above, a lookup that finds nothing leaves no
                // list from an earlier run. The installed list is preferred, and the delete list
                // is the fallback when it is null or blank.
                parseBleDeviceType = ((WearableStubManager) this.owner).getInstalledPackageList();
                str = (parseBleDeviceType == null || "".equals(parseBleDeviceType.trim())) ? ((WearableStubManager) this.owner).getDeletePackageList() : parseBleDeviceType;
                // An empty list only logs. Otherwise the comma-separated list becomes the cached
                // array that case 7 iterates later, and it is passed to the confirmation dialog as
                // the packageList extra.
                if (str.length() == 0 && str.isEmpty() && str.equals("")) {
                    Log.i(WearableStubManager.TAG, " deleteAllPackages : List is null, Do nothing");
                } else {
                    ((WearableStubManager) this.owner).cachedPackages = str.split(",");
                    Log.i(WearableStubManager.TAG, Arrays.toString(((WearableStubManager) this.owner).cachedPackages));
                    Log.i(WearableStubManager.TAG, " deleteAllPackages : is version is higher than N");
                    Intent dialogIntent = new Intent(((WearableStubManager) this.owner).context, DeletePackageDialog.class);
                    dialogIntent.putExtra("packageList", ((WearableStubManager) this.owner).cachedPackages);
                    // From SDK 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is
                    // used there, while earlier releases get FLAG_ONE_SHOT; both branches pass the
                    // same context.
                    PendingIntent dialogPendingIntent = PendingIntent.getActivity(sdkInt >= Build.VERSION_CODES.S ? ((WearableStubManager) this.owner).context : ((WearableStubManager) this.owner).context, 0, dialogIntent, sdkInt >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);
                    Log.i(WearableStubManager.TAG, "autoConfirmUninstallAllPlugin()");
                    Context broadcastContext = ((WearableStubManager) this.owner).context;
                    Intent deleteIntent = ((WearableStubManager) this.owner).deleteIntent;
                    // The shared delete intent is marked confirmed and broadcast with a receiver
                    // permission, so only receivers holding that permission get it; from SDK 34,
                    // setPackage also limits delivery to this app's own package.
                    deleteIntent.putExtra("isConfirmed", 1);
                    if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        StringBuilder packageBuilder = new StringBuilder("PackageName: ");
                        packageBuilder.append(((WearableStubManager) this.owner).context.getPackageName());
                        Log.i(WearableStubManager.TAG, packageBuilder.toString());
                        deleteIntent.setPackage(((WearableStubManager) this.owner).context.getPackageName());
                    }
                    broadcastContext.sendBroadcast(deleteIntent, "com.samsung.android.app.watchmanagerstub.permission.DELETE_PACKAGE_CONFIRMED");
                    // The dialog is launched only after the broadcast; a cancelled PendingIntent
                    // is logged and does not stop the cleanup below.
                    if (dialogPendingIntent != null) {
                        try {
                            Log.i(WearableStubManager.TAG, " deleteAllPackages : Send pie");
                            dialogPendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            Log.i(WearableStubManager.TAG, " deleteAllPackages : pie Send Failed" + e);
                            e.printStackTrace();
                        }
                    }
                }
                // The backup directory is deleted whether or not any packages were listed, and
                // finished is set to true only after that.
                WatchManagerUtils.deleteDir(WearableStubManager.STORAGE_BACKUP_PATH);
                removingEditor.putBoolean("finished", true);
                removingEditor.commit();
                break;
            case 7:
                Log.i(WearableStubManager.TAG, "GM_REMOVED_INTRIM");
                Log.i(WearableStubManager.TAG, " DeletePackageInTrim");
                // Runs only when a package list is already cached, for example by case 6;
                // otherwise this event does nothing.
                if (((WearableStubManager) this.owner).cachedPackages != null) {
                    str = ((WearableStubManager) this.owner).getInstalledPackageList();
                    if (str == null || "".equals(str.trim())) {
                        str = ((WearableStubManager) this.owner).getDeletePackageList();
                    }
                    // A fresh non-empty list replaces the cache, while an empty one keeps the
                    // cached array, so deletion proceeds with the earlier list.
                    if (!(str.length() == 0 && str.isEmpty() && str.equals(""))) {
                        ((WearableStubManager) this.owner).cachedPackages = str.split(",");
                    }
                    // Any NullPointerException in the loop ends it with a log, and the packages
                    // after the failing one are not deleted.
                    try {
                        String[] packages = ((WearableStubManager) this.owner).cachedPackages;
                        int length = packages.length;
                        for (int index = 0; index < length; index++) {
                            String packageName = packages[index];
                            // From SDK 36, each package found in accessoryPackages is kept and
                            // only the others are deleted; below that, every cached package is
                            // deleted.
                            if (Build.VERSION.SDK_INT >= 36) {
                                String[] accessoryPackages = ((WearableStubManager) this.owner).accessoryPackages;
                                boolean isAccessoryPackage = false;
                                for (int accessoryIndex = 0; accessoryIndex < accessoryPackages.length; accessoryIndex++) {
                                    if (accessoryPackages[accessoryIndex].equals(packageName)) {
                                        isAccessoryPackage = true;
                                        break;
                                    }
                                }
                                Log.d(WearableStubManager.TAG, "DeletePackageInTrim checkDelete: " + isAccessoryPackage);
                                if (isAccessoryPackage) {
                                    continue;
                                }
                                Log.d(WearableStubManager.TAG, "DeletePackageInTrim delete package with B OS: " + packageName);
                            }
                            ((WearableStubManager) this.owner).deletePackage(packageName);
                        }
                    } catch (NullPointerException e) {
                        Log.i(WearableStubManager.TAG, "delete able package is not exist");
                    }
                }
                break;
            case 9:
                Log.i(WearableStubManager.TAG, "GM_PACKAGE_ADDED");
                // The Bundle carries MAC and packageName. An empty MAC is replaced by the one the
                // connect cases stored in connect_wearable, and if no MAC is found at all, no
                // screen is started.
                if (!(message.obj.toString().equals(""))) {
                    Bundle bundle = (Bundle) message.obj;
                    String addedMac = bundle.getString("MAC");
                    String addedPackage = bundle.getString("packageName");
                    Log.i(WearableStubManager.TAG, "received PackageName = " + addedPackage);
                    if (addedMac.equals("")) {
                        addedMac = ((WearableStubManager) this.owner).context.getSharedPreferences("connect_wearable", Context.MODE_PRIVATE).getString("MAC", null);
                    }
                    if (!(addedMac == null || addedMac.equals(""))) {
                        // A known package opens the setup wizard in one of two manager packages,
                        // chosen by a system feature, and the one other named package gets its own
                        // start call; any other package starts nothing.
                        if (WatchManagerUtils.isKnownPackage(addedPackage)) {
                            String managerPackage;
                            if (((WearableStubManager) this.owner).context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")) {
                                managerPackage = "com.samsung.android.app.watchmanager2";
                            } else {
                                managerPackage = "com.samsung.android.app.watchmanager";
                            }
                            WatchManagerUtils.startSetupWizard(((WearableStubManager) this.owner).context, addedMac, managerPackage);
                        } else if (addedPackage.equals("com.samsung.android.wms")) {
                            WatchManagerUtils.startWingTipManager2(((WearableStubManager) this.owner).context, addedMac);
                        }
                    }
                    // Runs whether or not a screen was started. Dropping the last 6 characters
                    // removes the trailing "/files" from getFilesDir, so /data/user/0/pkg/files
                    // becomes /data/user/0/pkg and the whole app data directory is deleted.
                    String filesPath = ((WearableStubManager) this.owner).context.getFilesDir().getPath();
                    WatchManagerUtils.deleteDir(filesPath.substring(0, filesPath.length() - 6));
                }
                break;
            case 10:
                Log.i(WearableStubManager.TAG, "BT_BOND_CHANGED");
                BluetoothDevice bluetoothDevice = (BluetoothDevice) ((Intent) message.obj).getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                break;
            case 11:
                Log.i(WearableStubManager.TAG, "WEARABLE_CONNECT_DIRECT");
                Object directObject = message.obj;
                Log.i(WearableStubManager.TAG, "connectWearableDirect()");
                Intent directIntent = (Intent) directObject;
                String directMac = directIntent.getStringExtra("MAC");
                String directRequestPackage = directIntent.getStringExtra("request_app_package_name");
                String pluginName = directIntent.getStringExtra("PLUGIN_NAME");
                int deviceType = directIntent.getIntExtra("DEVICE_TYPE", -1);
                String directDeviceName = directIntent.getStringExtra("DEVICE_NAME");
                // Unlike case 4, the manager name is stored as the fixed "watchmanager", together
                // with the plugin name and device type; DEVICE_TYPE is -1 when the extra is
                // missing.
                SharedPreferences.Editor directEditor = ((WearableStubManager) this.owner).context.getSharedPreferences("connect_wearable", Context.MODE_PRIVATE).edit();
                directEditor.putString("MAC", directMac);
                directEditor.putString("WM_MANAGER", "watchmanager");
                directEditor.putString("PLUGIN_NAME", pluginName);
                directEditor.putString("request_app_package_name", directRequestPackage);
                directEditor.putInt("DEVICE_TYPE", deviceType);
                directEditor.putString("DEVICE_NAME", directDeviceName);
                directEditor.commit();
                Context directContext = ((WearableStubManager) this.owner).context;
                Log.i(WatchManagerUtils.TAG, "launchAppDirect()");
                // The values are read back from the preferences just committed, so MAC and
                // DEVICE_NAME match the intent. IS_START_ACTIVITY is not written in this case, so
                // it holds whatever an earlier write left, or false.
                SharedPreferences sharedPreferences = directContext.getSharedPreferences("connect_wearable", Context.MODE_PRIVATE);
                String btAddress = sharedPreferences.getString("MAC", null);
                String savedDeviceName = sharedPreferences.getString("DEVICE_NAME", null);
                boolean isStartActivity = sharedPreferences.getBoolean("IS_START_ACTIVITY", false);
                Log.i(WatchManagerUtils.TAG, "launchAppDirect::" + pluginName + "::btAddress::" + btAddress);
                WatchManagerUtils.startUniteOrManager(directContext, sharedPreferences, btAddress, savedDeviceName, pluginName, isStartActivity);
                break;
            case 12:
                Log.i(WearableStubManager.TAG, "GM_PACKAGE_REPLACED");
                // A package URI such as package:com.example.app has com.example.app as its
                // scheme-specific part, which is the name of the replaced package.
                Uri data = ((Intent) message.obj).getData();
                if (data != null) {
                    String replacedPackage = data.getSchemeSpecificPart();
                    Log.i(WearableStubManager.TAG, "packageReplaceEvent - ".concat(String.valueOf(replacedPackage)));
                    if (WatchManagerUtils.isKnownPackage(replacedPackage)) {
                        String installerPackageName = ((WearableStubManager) this.owner).context.getPackageManager().getInstallerPackageName(replacedPackage);
                        Log.i(WearableStubManager.TAG, "packageReplaceEvent - installer name : ".concat(String.valueOf(installerPackageName)));
                        // On non-eng builds the launch happens only when the recorded installer of
                        // the package is that same package, and a null or different installer ends
                        // the event; eng builds skip this check.
                        if (!"eng".equalsIgnoreCase(Build.TYPE)) {
                            if (installerPackageName == null || !installerPackageName.equals(replacedPackage)) {
                                break;
                            }
                        }
                        Intent launchIntent = new Intent("android.intent.action.MAIN");
                        launchIntent.addCategory("android.intent.category.LAUNCHER");
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is
                        // not an Activity; a failed start, such as a missing component, is logged
                        // rather than thrown.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.setComponent(new ComponentName(replacedPackage, "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity"));
                        try {
                            ((WearableStubManager) this.owner).context.startActivity(launchIntent);
                            break;
                        } catch (Exception e) {
                            Log.i(WearableStubManager.TAG, "startActivity exception" + e);
                            break;
                        }
                    }
                    break;
                }
                break;
            case 13:
                Log.i(WearableStubManager.TAG, "GM_UNINSTALL_PACKAGE_FROM_TUHM");
                String[] packageNames = ((Intent) message.obj).getStringArrayExtra("package_name");
                // A null or empty array logs the empty message. Otherwise each package is deleted
                // and the break after the loop skips the log, so the log then runs only after a
                // NullPointerException, with the "not exist" text.
                if (packageNames == null || packageNames.length == 0) {
                    str = "deletePackageFromtUHM list Package empty";
                } else {
                    Log.i(WearableStubManager.TAG, "deletePackageFromtUHM list Package: " + packageNames.toString());
                    str = "delete package from tUHM is not exist";
                    try {
                        int packageCount = packageNames.length;
                        i = 0;
                        while (i < packageCount) {
                            ((WearableStubManager) this.owner).deletePackage(packageNames[i]);
                            i += 1;
                        }
                        break;
                    } catch (NullPointerException e) {
                        // reported by the log line below
                    }
                }
                Log.i(WearableStubManager.TAG, str);
                break;
        }
        // Codes with no case, such as 8, also end here and count as handled.
        return true;
    }

    /**
     * Keeps a HandlerThread alive only while work arrives: each task posted as code 1 re-arms a
     * code 0 quit 10000 ms later, so the thread quits ten seconds after its last task.
     */
    boolean handleThreadMessage(Message message) {
        WearableMessageHandler wearableMessageHandler;
        switch (message.what) {
            case 0:
                wearableMessageHandler = this;
                // Quits only if no task message is queued, so a task posted while the quit was
                // pending keeps the thread alive. Thread and handler are cleared under the same
                // lock, so other code holding that lock sees that no live thread remains.
                synchronized (((HandlerThreadHolder) wearableMessageHandler.owner).lock) {
                    if (!((Handler) ((HandlerThreadHolder) wearableMessageHandler.owner).handler).hasMessages(1)) {
                        ((HandlerThread) ((HandlerThreadHolder) wearableMessageHandler.owner).thread).quit();
                        ((HandlerThreadHolder) wearableMessageHandler.owner).thread = null;
                        ((HandlerThreadHolder) wearableMessageHandler.owner).handler = null;
                    }
                }
                break;
            case 1:
                // The task runs outside the lock, so other code can take the lock and post more
                // work while it runs.
                Runnable runnable = (Runnable) message.obj;
                runnable.run();
                wearableMessageHandler = this;
                // Removing any pending code 0 first leaves at most one quit from this path queued,
                // and the delay restarts after each task: tasks finishing at 0 s and 4 s leave the
                // thread to quit at 14 s.
                synchronized (((HandlerThreadHolder) wearableMessageHandler.owner).lock) {
                    ((Handler) ((HandlerThreadHolder) wearableMessageHandler.owner).handler).removeMessages(0);
                    ((Handler) ((HandlerThreadHolder) wearableMessageHandler.owner).handler).sendMessageDelayed(((Handler) ((HandlerThreadHolder) wearableMessageHandler.owner).handler).obtainMessage(0), 10000);
                }
                break;
        }
        return true;
    }
}
