/*
 * Helper routines for a stub app that decides which watch-management app to open for a nearby
 * wearable and then opens it. getSConnectDataFromBLE reads a Bluetooth LE advertisement and
 * returns a manager type string. launchApp turns that type, plus a MAC address stored in the
 * "connect_wearable" preferences, into a launch of that app or of MainActivity. The start methods
 * clear that stored address once they have used it. Package checks, Bluetooth name lookup,
 * preference helpers, recursive directory deletion and a fixed alert-dialog activity sit
 * alongside.
 */
package com.samsung.android.app.watchmanagerstub;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;

public final class Utilities {
    static final String TAG = "WatchManagerStub.Utilities";
    /**
     * Cached value of the "ro.build.characteristics" system property, filled lazily by isTablet;
     * while it is null or empty, the property is read again on each call.
     */
    public static String mDeviceType;

    /**
     * Manufacturer-data bytes matched by getSConnectDataFromBLE: the manufacturer ID may appear in
     * either of two byte positions, and MANUFACTURER_FLAG is the AD structure type.
     */
    public static final byte MANUFACTURER_ID_SAMSUNG = 0x75;
    public static final byte MANUFACTURER_FLAG = (byte)0xFF;

    /**
     * Service IDs found inside the manufacturer data; only SERVICE_ID_WEARABLE is tested by the
     * parser.
     */
    public static final byte SERVICE_ID_SCONNECT = 0x01;
    public static final byte SERVICE_ID_WEARABLE = 0x02;

    public static final byte FLAG_DEVICETYPE_P2P_SUPPORT = (byte)0x80;

    /**
     * The parser compares byte two of the manufacturer data with this version; any other value
     * ends the scan at once with "notsupported".
     */
    public static final byte BLE_PACKET_FORMAT_VERSION = 0x01;
    public static final byte FLAG_PACKETINFO_CONTACT = (byte)0x01;
    public static final byte FLAG_PACKETINFO_RESPMODE = (byte)0x02;
    public static final byte FLAG_PACKETINFO_CMD = (byte)0x04;
    public static final byte FLAG_PACKETINFO_SCANMODE = (byte)0x08;

    /**
     * Gets Bluetooth Name
     */
    public static String getBTName(String BTAddress) {
        // Returns null if there is no adapter or it is off. If the adapter is on, the name is
        // trimmed by getSimpleBTName. When getRemoteDevice rejects the address, the fallback
        // "Bluetooth" is what gets trimmed.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String BTName = null;

        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled() == true) {
                BTName = "Bluetooth";
                try {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(BTAddress);
                    BTName = device.getName();
                } catch (IllegalArgumentException ie) {
                    ie.printStackTrace();
                }
                Log.d(TAG, "getBTName = " + BTName);
                return getSimpleBTName(BTName);
            } else {
                Log.d(TAG, "mBluetoothAdapter is disable ");
            }
        } else {
            Log.d(TAG, "mBluetoothAdapter is null ");
        }
        return null;
    }

    /**
     * Cuts the name before its first "(", dropping one more character, taken as the space before
     * it; for "Gear S (1A2B)" the paren is at index 7, so substring(0, 6) gives "Gear S". Null in
     * gives null out.
     */
    public static String getSimpleBTName(String BTName) {
        String simpleName = null;
        int parenPosition = -1;
        if (BTName != null) {
            Log.d(TAG, "getSimpleBTName BTName = " + BTName);
            parenPosition = BTName.indexOf("(");
            if (parenPosition != -1) {
                simpleName = BTName.substring(0, parenPosition - 1);
                Log.d(TAG, "getSimpleBTName simpleName = " + simpleName);
            } else {
                simpleName = BTName;
            }
        }
        return simpleName;
    }

    /**
     * Also puts the trimmed Bluetooth name of BTAddr into "MODEL_NAME", which may be null when
     * Bluetooth is off.
     */
    public static void startGearManager(Context context, String BTAddr, boolean connected) {
        final ComponentName compName = new ComponentName("com.samsung.android.app.watchmanager",
                "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity");
        Intent intentBT = new Intent(Intent.ACTION_MAIN);
        if (BTAddr != null) {
            intentBT.putExtra("BT_ADD_FROM_STUB", BTAddr);
        }
        String deviceName = Utilities.getBTName(BTAddr);
        intentBT.putExtra("MODEL_NAME", deviceName);
        intentBT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d(TAG, "tomlin::startGearManager::btaddr::" + BTAddr + "::deviceName::"  + deviceName);
        // Not connected: an explicit launcher activity start. Connected: the action is replaced
        // with the broadcast action and the intent, extras included, is broadcast instead.
        if (connected == false) {
            Log.d(TAG, "tomlin::startActivity(UHM)");
            intentBT.addCategory(Intent.CATEGORY_LAUNCHER);
            intentBT.setComponent(compName);
            try {
                context.startActivity(intentBT);
            } catch (Exception e) {
                Log.d(TAG, "startActivity exception");
            }
        } else {
            Log.d(TAG, "tomlin::sendbroadcast(UHM)");
            intentBT.setAction("com.samsung.android.action.BSSF_LAUNCH");
            context.sendBroadcast(intentBT);
        }
        // Putting null removes "MAC" and "WM_MANAGER", so a later launchApp reads a null address
        // until something stores a new one.
        SharedPreferences pref = context.getSharedPreferences("connect_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("MAC", null);
        edit.putString("WM_MANAGER", null);
        edit.commit();
    }

    /**
     * Starts whichever activity handles the permission action, by an implicit intent with the
     * default category; start failures are only logged.
     */
    public static void startWingTipManager(Context context, String BTAddr) {
        Intent runintent = new Intent();
        runintent.setAction("com.samsung.android.wms.PERMISSION_ACTION");
        runintent.addCategory(Intent.CATEGORY_DEFAULT);
        if(BTAddr != null) {
            runintent.putExtra("bt_addr", BTAddr);
        }
        runintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(runintent);
        } catch(Exception e) {
            Log.d(TAG, "startActivity Exception!");
        }
        Log.d(TAG, "tomlin::startWingTipManager()::macAddr::" + BTAddr);
        SharedPreferences pref = context.getSharedPreferences("connect_wearable", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("MAC", null);
        edit.putString("WM_MANAGER", null);
        edit.commit();
    }

    public static void startOtherManager(Context context, String BTAddr) {
        Log.d(TAG, "startOtherManager is not implemented.");
    }

    /**
     * Deletes depth-first: plain children and subfolders go first, then the folder itself. A path
     * that is a regular file makes listFiles return null, so nothing is deleted for it.
     */
    public static void DeleteDir(String path) {

        Log.d(TAG, "DeleteDir path = " + path);
        File file = new File(path);
        if (file != null) {
            if (file.exists()) {
                File[] childFileList = file.listFiles();
                if (childFileList != null) {
                    Log.d(TAG, "DeleteDir childFileList len = " + childFileList.length);
                    for (File childFile : childFileList) {
                        if (childFile.isDirectory()) {
                            DeleteDir(childFile.getAbsolutePath());
                        } else {
                            boolean childFileDeleteCheck = childFile.delete();
                            Log.d(TAG, "childFileDeleteCheck = " + childFileDeleteCheck);
                        }
                    }
                    // Runs after the children are gone, because a folder that is not empty cannot
                    // be deleted; failures are only logged.
                    boolean fileDeleteCheck = file.delete();
                    Log.d(TAG, "fileDeleteCheck = " + fileDeleteCheck);
                }
            } else {
                Log.d(TAG, "DeleteDir path not exist!!");
            }
        }
    }

    /**
     * The context argument is not read; the answer comes only from the build characteristics
     * property, which is cached in mDeviceType.
     */
    public static boolean isTablet(Context context) {
        boolean isTab = false;
        if (mDeviceType != null && mDeviceType.length() > 0) {
            isTab = mDeviceType.contains("tablet");
        } else {
            mDeviceType = SystemProperties.get("ro.build.characteristics");
            if(mDeviceType != null) isTab = mDeviceType.contains("tablet");
        }
        return isTab;
    }

    /**
     * managerType is the string from getSConnectDataFromBLE. Values other than "watchmanager" and
     * "wms", such as "other" or "applinker", do nothing here.
     */
    public static void launchApp(Context context, final String managerType, boolean isConnected) {
        String btAddress = context.getSharedPreferences("connect_wearable", Context.MODE_PRIVATE)
                .getString("MAC", null);

        if (managerType == null) {
            Log.e(TAG, "tomlin::deviceName is null");
        } else if (managerType.equalsIgnoreCase("watchmanager")) { //watch manager
            String packageName = "com.samsung.android.app.watchmanager";
            // A version code of 1 sends the user to MainActivity just as a missing package does.
            // Since getWatchManagerVersionCode returns 0 when the package is absent, the
            // isAppInstalled check is what catches that case.
            if (Utilities.isAppInstalled(packageName, context) == false ||
                    Utilities.getWatchManagerVersionCode(context) == 1) {
                Utilities.startMainActivity(context);
            } else {
                Log.d(TAG, "tomlin::launchApp::" + packageName + "::btAddress::" + btAddress);
                Utilities.startGearManager(context, btAddress, isConnected);
            }
        } else if (managerType.equalsIgnoreCase("wms")){ //wingtip manager
            String packageName = "com.samsung.android.wms";
            if (Utilities.isAppInstalled(packageName, context) == true) {
                Log.d(TAG, "tomlin::launchApp::" + packageName + "::btAddress::" + btAddress);
                Utilities.startWingTipManager(context, btAddress);
            } else {
                Utilities.startMainActivity(context);
            }
        }
    }

    /**
     * Existence test only: any NameNotFoundException means false, and the fetched info is thrown
     * away.
     */
    public static boolean isAppInstalled(String strAppPackage, Context context){
        boolean bResult = false;

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(strAppPackage,PackageManager.GET_ACTIVITIES);
            bResult = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return bResult;
    }

    /**
     * Returns 0 when the package is not found, so callers can't tell "absent" from a real code of
     * 0.
     */
    public static int getWatchManagerVersionCode(Context context) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.samsung.android.app.watchmanager", 0);
            Log.i(TAG, "watchmanager versionCode : " + String.valueOf(packageInfo.versionCode)
                    + " versionName : " + packageInfo.versionName);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void startMainActivity(Context context) {
        Log.d(TAG, "tomlin::startActivity()!!");
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "startActivity exception");
        }
    }

    /**
     * Walks the scan record as length-type-data structures. It returns a manager type for the
     * first manufacturer structure that carries the wanted manufacturer ID, the expected version
     * and the wearable service ID. Otherwise it returns "notsupported".
     */
    public static String getSConnectDataFromBLE(byte[] scanRecord) {
        if(scanRecord == null) {
            Log.w(TAG, "tomlin::getSConnectDataFromBLE::scanRecord is null");
            return "notsupported";
        }

        if (scanRecord.length < 1) {
            Log.w(TAG, "getSConnectDataFromBLE length < 1");
            return "notsupported";
        }

        int index = 0;
        // Needs at least the length and type bytes plus one more; a zero length byte marks the
        // padding at the end of the record and stops the walk.
        while (index < scanRecord.length - 2) {
            byte fieldLength = scanRecord[index++];
            if(fieldLength == 0) break;
            byte fieldType = scanRecord[index++];
            switch(fieldType) {
                case Utilities.MANUFACTURER_FLAG:
                    // Example: the record [8, MANUFACTURER_FLAG, 0, manufacturer ID, 1, 0,
                    // SERVICE_ID_WEARABLE, 0, 2]. The length byte 8 sits at index 0, the type at
                    // 1, and the data starts at index 2, so both bounds checks pass (4 < 9 and 8 <
                    // 9). Device byte 2 at index 8 then yields "wms".
                    if (index + 2 < scanRecord.length
                            && ((scanRecord[index] == 0 && scanRecord[index + 1] == Utilities.MANUFACTURER_ID_SAMSUNG)
                            || (scanRecord[index] == Utilities.MANUFACTURER_ID_SAMSUNG && scanRecord[index + 1] == 0)) ) {
                        if ((scanRecord[index + 2] & 0xff) != Utilities.BLE_PACKET_FORMAT_VERSION) {
                            Log.d(TAG, "tomlin::Unknown BLE version code::" + scanRecord[index + 2]);
                            return "notsupported";
                        }
                        if( index + 6 < scanRecord.length
                                && (scanRecord[index + 3] & 0xff) == 0x00
                                && (scanRecord[index + 4] & 0xff) == Utilities.SERVICE_ID_WEARABLE
                                && (scanRecord[index + 5] & 0xff) == 0x00 ) {
                            Log.d(TAG, "tomlin::DEVICE ID = " + (scanRecord[index + 6] & 0xff));

                            // The device ID byte is mapped as follows: above 0x8F gives
                            // "applinker", 0 gives "notsupported", 1 gives "watchmanager", 2 gives
                            // "wms", and any other value gives "other".
                            if( (scanRecord[index + 6] & 0xff) > 0x8F) {
                                Log.d(TAG, "tomlin::this is for applinker. return.");
                                return "applinker";
                            }
                            else if ((scanRecord[index + 6] & 0xff) == 0) {
                                Log.w(TAG, "getSConnectDataFromBLE Unknown service/deviceID");
                                return "notsupported";
                            } else if ((scanRecord[index + 6] & 0xff) == 1) {
                                Log.d(TAG, "tomlin::this is Gear2~ GearX");
                                return "watchmanager";
                            } else if ((scanRecord[index + 6] & 0xff) == 2) {
                                Log.d(TAG, "tomlin::this is Gear Fit");
                                return "wms";
                            } else {
                                Log.d(TAG, "tomlin::this is other. but need to update.");
                                return "other";
                            }
                        }
                    }
            }
            // Skips the rest of this structure: its length counts the type byte just read.
            index += (fieldLength & 0xff) - 1;
        }

        return "notsupported";
    }

    /**
     * Both network helpers ask ConnectivityManager for a single legacy network type; the result
     * can be null on a device without that type.
     */
    static NetworkInfo getWifiStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo;
    }

    static NetworkInfo getMobileDataStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileInfo;
    }

    /**
     * The key doubles as the preferences file name, so each flag lives in its own file;
     * getPreference reads it back the same way and defaults to false.
     */
    static void setPreference(Context context, String key, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, val);
        edit.commit();
    }

    static boolean getPreference(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return pref.getBoolean(name, false);
    }

    /**
     * Clears every entry in the preferences file named prefName.
     */
    public static void removeAllPreferences(Context context, String prefName) {
        // Runs commit, so the clearing is written synchronously before the method returns.
        SharedPreferences pref = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

        /**
         * Activity whose only job is to show one non-cancelable alert with fixed title and message
         * strings.
         */
        public static class MyAlertDialog extends Activity {

        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            // Light theme only when getDeviceTheme returns exactly "white"; any other value,
            // including an empty one, gives the dark theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, "white".equals(getDeviceTheme()) ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK);

            builder.setCancelable(false);

            builder.setTitle(R.string.alert_message_title);

            builder.setMessage(R.string.alert_message);

            // The listener has no body, so pressing OK only triggers the dialog's standard
            // dismissal.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
                }
            );

                builder.show();
        }

    }

    /**
     * Reads a build system property; SystemProperties.get returns an empty string, never null,
     * when it is unset.
     */
    public static String getDeviceTheme() {
        return SystemProperties.get("ro.build.scafe.cream");
    }
}
