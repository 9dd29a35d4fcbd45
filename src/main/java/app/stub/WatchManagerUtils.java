/*
 * Routes a wearable connection to the companion app that should handle it, and holds a few small
 * UI and file helpers. parseBleDeviceType reads a BLE advertisement and returns a post name
 * ("watchmanager", "wms" or "notsupport"). getPlatformVariant returns one of two post names,
 * chosen by a system feature. launchDevicePlugin reads the connection details saved in the
 * "connect_wearable" preferences and maps the post name to a package. It then starts a hearable
 * manager activity, sends a launch broadcast, opens a setup wizard, starts the wms permission
 * activity, or falls back to MainActivity. Those preferences are shared state: the wizard,
 * broadcast and wms paths clear them once they have used them.
 */
package app.stub;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.jalvelia.GearConstants;
import com.samsung.android.app.watchmanagerstub.MainActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The class has only static members, and because it is abstract it cannot be instantiated itself;
 * TAG prefixes every log line it writes.
 */
public abstract class WatchManagerUtils {
    public static final String TAG = "JalveLia:" + WatchManagerUtils.class.getSimpleName();

    /**
     * Deletes depth-first: it empties each subdirectory through a recursive call before deleting
     * the directory itself. File.delete fails on a directory that still has entries.
     */
    public static void deleteDir(String path) {
        Log.i(TAG, "DeleteDir path = " + path);
        File dir = new File(path);
        String result;
        if (dir.exists()) {
            File[] childFileList = dir.listFiles();
            // listFiles gives null when the path is not a directory or cannot be read. The method
            // then returns without deleting anything and without logging a final result.
            if (childFileList == null) {
                return;
            }
            Log.i(TAG, "DeleteDir childFileList len = " + childFileList.length);
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    deleteDir(childFile.getAbsolutePath());
                } else {
                    Log.i(TAG, "childFileDeleteCheck = " + childFile.delete());
                }
            }
            // Runs only after the loop has tried every child, so the directory is empty unless a
            // child delete failed. In that case delete returns false, and the log shows false.
            result = "fileDeleteCheck = " + dir.delete();
        } else {
            result = "DeleteDir path not exist!!";
        }
        Log.i(TAG, result);
    }

    /**
     * Returns the alert dialog theme matching the current night mode.
     */
    public static int getDialogTheme(Context context) {
        // uiMode packs several fields, so masking keeps only the night bits. A value of
        // UI_MODE_NIGHT_UNDEFINED matches neither case.
        int currentNightMode =
                context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                return android.R.style.Theme_DeviceDefault_Dialog_Alert;
            case Configuration.UI_MODE_NIGHT_NO:
                return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        }
        // The undefined night mode, or any other value, gets the light theme, the same as
        // UI_MODE_NIGHT_NO.
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }
    /**
     * get service type and device id from ble adv data
     *
     * @param data -ble adv data
     * @return supported device type : watchmanager, wms, notsupport
     */
    public static String parseBleDeviceType(byte[] data) {
        // An empty array returns at once. Arrays of length 1 or 2 also give "notsupport", because
        // the loop below never runs for them.
        if (data.length < 1) {
            Log.w(TAG, "getSConnectDataFromBLE length < 1");
            return "notsupport";
        }
        // Steps two bytes at a time, reading byte i as a length-like marker and byte i+1 as a
        // type. Example {0x0A,0xFF,0x75,0x00,0x01,0x00,0x02,0x00,0x01}: at i=0, byte 1 is 0xFF,
        // bytes 2 and 3 match, 8 < 9 passes, version byte is 0x01, bytes 5-7 are 00 02 00, and the
        // id byte is 1, so the result is "watchmanager".
        for (int i = 0; i < data.length - 2; i += 2) {
            // A zero at an even offset ends the scan with "notsupport", even if a later pair would
            // match.
            if (data[i] == 0x00) {
                return "notsupport";
            }
            // Checking i + 3 before reading data[i + 2] and data[i + 3] keeps the two-byte
            // comparison inside the array.
            if (data[i + 1] == (byte) 0xff && i + 3 < data.length) {
                if ((data[i + 2] == 0x00 && data[i + 3] == 0x75)
                        || (data[i + 2] == 0x75 && data[i + 3] == 0x00)) {
                    // Bytes up to index i + 8 are read below, so a record that ends before them is
                    // rejected instead of overflowing.
                    if (i + 8 >= data.length) {
                        Log.w(TAG, "getSConnectDataFromBLE manufacturer data too short");
                        return "notsupport";
                    }
                    if (data[i + 4] != 0x01) { // version
                        Log.i(TAG, "Unknown BLE version code::" + data[i + 4]);
                        return "notsupport";
                    }
                    // When bytes i+5 to i+7 differ from 00 02 00, nothing returns here and the
                    // loop moves on to the next pair.
                    if (data[i + 5] == 0x00 && data[i + 6] == 0x02 && data[i + 7] == 0x00) {
                        Log.i(TAG, ":DEVICE ID = " + (data[i + 8] & 0xFF));
                        // Masking with 0xFF reads the id as 0 to 255. A raw byte of 0x90 is -112
                        // as a signed byte but 144 here, so it returns "notsupport".
                        if ((data[i + 8] & 0xFF) > 143) {
                            Log.i(TAG, "this is for applinker. return.");
                            return "notsupport";
                        }

                        // 00 - Unknown service/deviceID (JalveLia discard the advertisement)
                        if ((data[i + 8] == 0x00)) {
                            Log.w(TAG, "getSConnectDataFromBLE Unknown service/deviceID");
                            return "notsupport";
                            // 01 - Gear2 ~ GearX device type
                        } else if ((data[i + 8] == 0x01)) {
                            Log.i(TAG, "this is Gear2~ GearX");
                            return "watchmanager";
                            // 02 - Gear Fit
                        } else if (data[i + 8] == 0x02) {
                            Log.i(TAG, "this is Gear Fit");
                            return "wms";
                        } else {
                            Log.i(TAG, "this is other. but need to update.");
                            return "notsupport";
                        }
                    }
                }
            }
        }
        return "notsupport";
    }

    /**
     * Its two return values are the same post-name strings that launchDevicePlugin maps to
     * packages.
     */
    public static String getPlatformVariant(Context context) {
        if (context.getPackageManager()
                .hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")) {
            return "watchmanager2";
        }
        return "watchmanager";
    }

    /**
     * Assumes watchManagerPackages has at least two entries; fewer would throw
     * ArrayIndexOutOfBoundsException. A null name never matches.
     */
    public static boolean isKnownPackage(String packageName) {
        String[] watchManagerPackages = PackageLists.watchManagerPackages;
        // only the first two entries are checked
        for (int i = 0; i < 2; i++) {
            if (watchManagerPackages[i].equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Launches the app that handles the device of the given post name.
     */
    public static void launchDevicePlugin(Context context, String postName) {
        // Stays empty when postName matches none of the three names. Then isKnownPackage gets ""
        // and only the equalsIgnoreCase branch below can still act.
        String app_name = "";
        SharedPreferences pref_device = context.getSharedPreferences(
                "connect_wearable", Context.MODE_PRIVATE);
        String btAddress = pref_device.getString("MAC", null);
        String btName = pref_device.getString("DEVICE_NAME", null);

        Log.i(TAG, "btName from intent : " + btName);

        if ("watchmanager2".equals(postName)) {
            app_name = "com.samsung.android.app.watchmanager2";
        } else if ("watchmanager".equals(postName)) {
            app_name = "com.samsung.android.app.watchmanager";
        } else if ("wms".equals(postName)) {
            app_name = "com.samsung.android.wms";
        }

        Log.e(TAG, "PostName : " + postName);
        // Read here and passed on to startUniteOrManager, where false allows the version-checked
        // broadcast path.
        Boolean isStartActivity = pref_device.getBoolean("IS_START_ACTIVITY", false);

        // Bud platform (LE based)
        if (Build.VERSION.SDK_INT >= 36) {
            // DATA holds the stored advertisement as Base64. A missing key decodes "" to an empty
            // array, which StubDataParser then receives.
            String stringData = pref_device.getString("DATA", "");
            byte[] byteData = Base64.decode(stringData, Base64.DEFAULT);
            Log.i(TAG, "isBudDevice: start...");
            boolean isBudDevice = false;
            try {
                StubDataParser parsedInfo = new StubDataParser(byteData);
                byte[] deviceID = parsedInfo.parsed.ids;

                // Only the parsed data types 2 and 3 are checked for a bud device; anything else
                // falls through to the package-based launch.
                if (parsedInfo.data != null
                        && (parsedInfo.dataType == 2
                        || parsedInfo.dataType == 3)) {

                    Log.i(TAG, " isBudDevice deviceID= " + Arrays.toString(deviceID));
                    if (deviceID != null && deviceID.length > 1) {
                        // Needs at least two ids. The first id must be from 1 to 3 inclusive, so 0
                        // or 4 is not a bud device.
                        isBudDevice = (deviceID[0] >= 1 && deviceID[0] <= 3);
                        Log.i(TAG, "isBudDevice: " + isBudDevice);
                        if (isBudDevice) {
                            try {
                                Intent intent = new Intent();
                                Log.d(TAG, "startBudsUnite start...");
                                ComponentName componentName = new ComponentName(
                                        "com.samsung.accessory.budsunitemgr",
                                        "com.samsung.accessory.hearablemgr.WelcomeActivity");
                                intent.setComponent(componentName);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("DEVICE_ADDRESS", btAddress);
                                intent.putExtra("MODEL_NAME", btName);
                                intent.putExtra("request_app_package_name", context.getPackageName());
                                intent.putExtra("DATA", byteData);
                                intent.putExtra("FROM", "STUB");
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Log.d(TAG, "startBudsUnite Exception = " + e.toString());
                            }
                            // Returns even when startActivity threw, so a recognised bud device
                            // never reaches the package-based launch.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, " isBudDevice Exception" + e.toString());
            }
        }

        if (isKnownPackage(app_name)) {
            Log.i(TAG, "launchApp::" + app_name + "::btAddress::" + btAddress);
            startUniteOrManager(context, pref_device, btAddress, btName, app_name, isStartActivity);
        } else if ("wms".equalsIgnoreCase(postName)) {
            PackageManager pm = context.getPackageManager();
            //if WMS not installed then start mainActivity.
            try {
                // Used only as an install check; NameNotFoundException means the package is
                // absent.
                pm.getPackageInfo(app_name, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                startMainActivity(context);
                return;
            }
            Log.i(TAG, "launchApp::" + app_name + "::btAddress::" + btAddress);
            startWingTipManager2(context, btAddress);
        }
    }

    public static void clearPreferences(Context context, String file_name) {
        Log.i(TAG, "called removeAllPreferences().");
        SharedPreferences sharedPrefs = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        // The lookup key is the preference file name itself, with "" as its default.
        if (sharedPrefs.getString(file_name, "") == null) {
            Log.i(TAG, "getString is null. so could not remove it. ");
            return;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        // commit writes synchronously, so the cleared values are gone before the caller's next
        // read of the same file.
        editor.commit();
    }

    /**
     * start the setup wizard activity of the given package
     */
    public static void startSetupWizard(Context context, String deviceAddress, String pkg) {
        // Explicit component: the activity class name is fixed, and only the package varies
        // between variants.
        ComponentName componentName = new ComponentName(pkg,
                "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (deviceAddress != null) {
            intent.putExtra("BT_ADD_FROM_STUB", deviceAddress);
        }
        SharedPreferences pref_device = context.getSharedPreferences(
                "connect_wearable", Context.MODE_PRIVATE);
        String btDeviceName = pref_device.getString("DEVICE_NAME", "");
        Log.i(TAG, "startGearManager - btDeviceName from intent : " + btDeviceName);
        intent.putExtra("MODEL_NAME", btDeviceName);
        String requestAppName = pref_device.getString("request_app_package_name", "");
        int deviceType = pref_device.getInt("DEVICE_TYPE", -1);
        String paramPackageName = pref_device.getString("PLUGIN_NAME", "nothing");
        // DATA is attached only from API 33 on. An empty decode is logged but still sent as an
        // empty array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String stringData = pref_device.getString("DATA", "");
            byte[] byteData = Base64.decode(stringData, Base64.DEFAULT);
            if (byteData == null || byteData.length == 0) {
                Log.i(TAG, "byteManufacturer is null");
            }
            intent.putExtra("DATA", byteData);
        }

        intent.putExtra("request_app_package_name", requestAppName);
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("PLUGIN_NAME", paramPackageName);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.i(TAG,
                "startGearManager - " + deviceAddress + " / " + btDeviceName + " / " + requestAppName);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.i(TAG, "startActivity exception" + e);
        }

        // Clears the stored connection details whether or not startActivity succeeded, so they are
        // used only once.
        clearPreferences(context, "connect_wearable");
    }

    /**
     * start JalveLia Activity for pair again
     *
     * @param context
     */
    public static void startMainActivity(Context context) {
        Log.i(TAG, "startActivity()!!");
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.i(TAG, "startActivity exception");
        }
    }

    public static void startUniteOrManager(Context context, SharedPreferences pref_device,
            String btAddress, String btName, String app_name, boolean isStartActivity) {
        // From API 29 on, a device whose name matches a listed Gear name or prefix is rejected,
        // unless the stored IS_MANUFACTURER_TYPE flag is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isNotSupportDevice = false;
            try {
                if (btName == null || TextUtils.isEmpty(btName)) {
                    Log.i(GearConstants.TAG, "No btDeviceName name");
                } else {
                    boolean isManufacturerType = context.getSharedPreferences(
                            "connect_wearable",
                            Context.MODE_PRIVATE).getBoolean("IS_MANUFACTURER_TYPE", false);

                    Log.i(GearConstants.TAG, "isSSManufacturerType: " + isManufacturerType);
                    // API 33 and later match against GEAR_NAME_PREFIXES, and older levels against
                    // GEAR_NAMES. The first hit ends the loop.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        for (String namePrefix : GearConstants.GEAR_NAME_PREFIXES) {
                            if (btName.contains(namePrefix) && !isManufacturerType) {
                                Log.i(GearConstants.TAG, "not support device name : " + btName);
                                isNotSupportDevice = true;
                                break;
                            }
                        }
                    } else {
                        for (String gearName : GearConstants.GEAR_NAMES) {
                            if (btName.contains(gearName) && !isManufacturerType) {
                                Log.i(GearConstants.TAG, "not support device name : " + btName);
                                isNotSupportDevice = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotSupportDevice) {
                Log.e(TAG, "not support any plugin for this device");
                return;
            }
        }

        // start TUHM plugin for device type not in GEAR_NAMES;
        Log.i(TAG, "startTUHM, isStartActivity: " + isStartActivity);

        PackageManager pm = context.getPackageManager();
        try {
            // If the target package is not installed, the flow ends with MainActivity and the
            // preferences are left uncleared.
            pm.getPackageInfo(app_name, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            startMainActivity(context); //Start JalveLia activity to go pairing again
            return;
        }

        // The broadcast path is tried only when IS_START_ACTIVITY was false and the API level is
        // 30 or higher.
        if (!isStartActivity && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            PackageManager pm2 = context.getPackageManager();
            boolean checkVersion = false;
            boolean isAppInstalled = true;
            if (pm2 != null) {
                long versionCode;
                try {
                    PackageInfo pInfo = pm2.getPackageInfo(app_name, PackageManager.GET_META_DATA);
                    if (pInfo != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            versionCode = pInfo.getLongVersionCode();
                        } else {
                            versionCode = pInfo.versionCode;
                        }
                        Log.i(TAG, "isGalaxyWearableSupportRio() : Galaxy Wearable app versionCode = " + versionCode);
                        // Each package has its own minimum version code. Meeting it selects the
                        // broadcast; below it, or on a lookup failure, the setup wizard is used.
                        if (("com.samsung.android.app.watchmanager".equals(app_name) && versionCode >= 2120090861L)
                                || ("com.samsung.android.app.watchmanager2".equals(app_name) && versionCode >= 120090861L)) {
                            checkVersion = true;
                        }
                    } else {
                        Log.w(TAG, "isGalaxyWearableSupportRio() : app is not installed");
                        isAppInstalled = false;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "isGalaxyWearableSupportRio() : " + e.toString());
                }
            }
            if (checkVersion) {
                Log.i(TAG, "ROS, send broadcast");
                String btDeviceName = pref_device.getString("DEVICE_NAME", "");
                Log.i(TAG, "startGearManager - btDeviceName from intent : " + btDeviceName);
                String requestAppName = pref_device.getString("request_app_package_name", "");
                int deviceType = pref_device.getInt("DEVICE_TYPE", -1);
                String paramPackageName = pref_device.getString("PLUGIN_NAME", "nothing");
                Intent intent = new Intent(
                        "com.samsung.connection.ACTION_LAUNCH_APP");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    String stringData = pref_device.getString("DATA", "");
                    byte[] byteData = Base64.decode(stringData, Base64.DEFAULT);
                    if (byteData == null || byteData.length == 0) {
                        Log.i(TAG, "byteManufacturer is null");
                    }
                    intent.putExtra("DATA", byteData);
                }
                intent.putExtra("btAddress", btAddress);
                intent.putExtra("packageName", app_name);
                intent.putExtra("deviceName", btDeviceName);
                intent.putExtra("requestAppName", requestAppName);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("paramPackageName", paramPackageName);
                // setPackage limits delivery to receivers in app_name.
                // FLAG_INCLUDE_STOPPED_PACKAGES also reaches that app while it is in the stopped
                // state.
                intent.setPackage(app_name);
                // 0x01000000: include background receivers (hidden Intent flag)
                intent.setFlags(0x01000000
                        | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                // Only receivers that hold the named permission get this broadcast. The
                // preferences are then cleared and the method returns, so the setup wizard is not
                // started.
                context.sendBroadcast(intent, "com.samsung.app.watchmanagerstub.permission.START_ACTIVITY");
                clearPreferences(context, "connect_wearable");
                return;
            }
            if (isAppInstalled) {
                Log.i(TAG, "isGalaxyWearableSupportRio() : Galaxy Wearable not support R OS type");
            }
        }

        // start TUHM plugin for device type not in GEAR_NAMES;
        Log.i(TAG, "startTUHM, startGearManager");

        // Fallback for every case that did not return above. startSetupWizard also clears the
        // preferences.
        startSetupWizard(context, btAddress, app_name);
    }

    public static void startWingTipManager2(Context context, String macAddr) {
        Intent intent = new Intent();
        // Implicit intent resolved by action and default category. The bt_addr extra is added only
        // when an address is known.
        intent.setAction("com.samsung.android.wms.PERMISSION_ACTION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (macAddr != null) {
            intent.putExtra("bt_addr", macAddr);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.i(TAG, "startActivity Exception!");
        }
        Log.i(TAG, "startWingTipManager()::macAddr::" + macAddr);

        // Clears the stored connection details even when the activity failed to start.
        clearPreferences(context, "connect_wearable");
    }
}
