/*
 * Static Android helpers around SharedPreferences and the telephony and connectivity services. One
 * fixed preference file holds four cloud settings, which saveCloudData writes together and
 * getCloudPrefsBundle reads back together. Per-device strings live in a separate file for each
 * target address; putDataToPref writes them and getDataFromPref reads them, both using the same
 * lower-cased, trimmed file name. The MCC readers take the first three characters of the operator
 * codes, and the other helpers report the network type, a country check and whether a path exists,
 * all logging under one tag.
 */
package app.sellout.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public abstract class PrefsUtil
{
    /**
     * Also used by SelloutHelper.buildDeviceInfo for its package-version log lines.
     */
    public static final String TAG = "JalveLiaBuds:".concat(PrefsUtil.class.getSimpleName());

    // Returns the active network type when it is mobile or wifi, otherwise -1
    public static int getActiveNetworkType(Context ctx)
    {
        // "connectivity" is the Context.CONNECTIVITY_SERVICE name; getActiveNetworkInfo returns
        // null when no network is active, which lands in the -1 path.
        NetworkInfo activeNetwork = ((ConnectivityManager) ctx
                .getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetwork != null)
        {
            int type = activeNetwork.getType();
            // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; any other type,
            // such as ethernet, also yields -1.
            if (type >= 0 && type <= 1)
            {
                Log.d(TAG, "getActiveNetworkInfo :: " + type);
                return type;
            }
        }
        Log.d(TAG, "getActiveNetworkInfo :: none");
        return -1;
    }

    /**
     * Copies the four cloud settings written by saveCloudData into a new Bundle under the same
     * keys, using "" for any that were never saved.
     */
    public static Bundle getCloudPrefsBundle(Context ctx)
    {
        Bundle bundle = new Bundle();
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("preference_key_data_cloud", Context.MODE_PRIVATE);
        bundle.putString("preference_data_sellout", sharedPreferences.getString("preference_data_sellout", ""));
        bundle.putString("preference_data_heartbeat", sharedPreferences.getString("preference_data_heartbeat", ""));
        bundle.putString("preference_data_eula_version", sharedPreferences.getString("preference_data_eula_version", ""));
        bundle.putString("preference_dir_server_url", sharedPreferences.getString("preference_dir_server_url", ""));
        return bundle;
    }

    // Reads a string from the preference file named after the target address
    public static String getDataFromPref(String key, String defaultValue, String targetAddress, Context context) {
        String value;
        Log.i(TAG, "getDataFromPref key: ".concat(key));
        if (targetAddress == null || TextUtils.isEmpty(targetAddress)) {
            Log.i(TAG, "targetAddress is null");
        } else {
            // The file name is normalized, so " AA:BB " and "aa:bb" read the same file that
            // putDataToPref wrote.
            SharedPreferences sharedPreferences = context.getSharedPreferences(targetAddress.toLowerCase().trim(), Context.MODE_PRIVATE);
            // A missing key falls through to defaultValue below.
            if (sharedPreferences.contains(key)) {
                
                value = sharedPreferences.getString(key, null);
            } else {
                value = null;
            }
            if (value == null) {
                return defaultValue;
            }
            return value;
        }
        return defaultValue;
    }

    /**
     * Takes the first three characters of the SIM operator code, so "310260" gives "310"; a null
     * code, or one of three or fewer characters, gives "".
     */
    public static String getSimMcc(Context ctx)
    {
        String simOperator = ((TelephonyManager) ctx
                .getSystemService("phone")).getSimOperator();
        if (simOperator != null && simOperator.length() > 3)
        {
            return simOperator.substring(0, 3);
        }
        else
        {
            return "";
        }
    }

    /**
     * Same rule as getSimMcc, applied to the registered network's operator code, which can differ
     * from the SIM's.
     */
    public static String getNetworkMcc(Context ctx)
    {
        String networkOperator = ((TelephonyManager) ctx
                .getSystemService("phone")).getNetworkOperator();
        if (networkOperator != null && networkOperator.length() > 3)
        {
            return networkOperator.substring(0, 3);
        }
        else
        {
            return "";
        }
    }

    public static boolean isChina(String countryIso)
    {
        // equalsIgnoreCase lets "CN" and "cn" both match and returns false for null.
        boolean isChina = "cn".equalsIgnoreCase(countryIso);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isChina() : ");
        stringBuilder.append(isChina);
        Log.d(TAG, stringBuilder.toString());
        return isChina;
    }

    /**
     * Any exception, including the NullPointerException from a null name, or a
     * NoClassDefFoundError is logged and reported as false.
     */
    public static boolean isFileExisted(String name)
    {
        StringBuilder stringBuilder;
        try
        {
            File file = new File(name);
            Log.d(TAG, "isFileExisted :" + name);
            return file.exists();
        }
        catch (Exception exception)
        {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Exception ");
            stringBuilder.append(exception);
            Log.i(TAG, stringBuilder.toString());
        }
        catch (NoClassDefFoundError e)
        {
            stringBuilder = new StringBuilder();
            stringBuilder.append("NoClassDefFoundError ");
            stringBuilder.append(e);
            Log.i(TAG, stringBuilder.toString());
        }
        return false;
    }

    public static void saveCloudData(Context context, String sellout, String heartbeat, String eulaVersion, String serverUrl)
    {
        // All four values go through one editor, so they are committed together; apply writes to
        // disk asynchronously, but the in-memory values are visible to getCloudPrefsBundle at
        // once.
        SharedPreferences.Editor edit = context.getSharedPreferences("preference_key_data_cloud", Context.MODE_PRIVATE).edit();
        edit.putString("preference_data_sellout", sellout);
        edit.putString("preference_data_heartbeat", heartbeat);
        edit.putString("preference_data_eula_version", eulaVersion);
        edit.putString("preference_dir_server_url", serverUrl);
        edit.apply();
    }

    // Writes a string into the preference file named after the target address
    public static void putDataToPref(String prefKey, String value, String targetAddress, Context ctx) {
        Log.i(TAG, "putDataToPref key: ".concat(prefKey));
        // With no address there is no file to write to, so the value is dropped.
        if (targetAddress == null || TextUtils.isEmpty(targetAddress)) {
            Log.i(TAG, "targetAddress is null");
            return;
        }
        SharedPreferences.Editor edit = ctx.getSharedPreferences(targetAddress.toLowerCase().trim(), Context.MODE_PRIVATE).edit();
        edit.putString(prefKey, value);
        edit.apply();
    }
}
