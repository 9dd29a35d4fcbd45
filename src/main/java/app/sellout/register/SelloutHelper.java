/*
 * Decides for each target address whether to register the device with the server or send a
 * heartbeat, and builds the DeviceVO record that describes it. sendData is the entry point. With
 * no stored heartbeat URL for the address it goes to registerDevice, which starts a POST only when
 * checkSerialChanged finds a new valid serial. Otherwise sendHeartbeat starts a PUT once
 * isHeartbeatDue finds that the stored time has passed. Both paths read the directory server URL
 * from the cloud preference file written by PrefsUtil.saveCloudData and pass everything to a new
 * SellOutThread, under a lock that lets only one sending method run at a time.
 */
package app.sellout.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static helpers that build the sell-out device record and decide whether to register or send a
 * heartbeat. Per-device values are read from a preference file named by the btAddress argument,
 * lower-cased and trimmed.
 */
public abstract class SelloutHelper
{
    public static final String TAG = "JalveLiaBuds:".concat(SelloutHelper.class.getSimpleName());
    public static final AtomicBoolean threadRunning = new AtomicBoolean(false);

    /**
     * Reads the telephony services, the package manager and the clock afresh on each call and
     * stores nothing; the fingerprint is left empty and the customer code is fixed to "ZZZ".
     */
    public static DeviceVO buildDeviceInfo(String serialNumber, String secondSerialNumber, String btAddress, String modelName, String eulaVersion, Context ctx)
    {
        DeviceVO vo = new DeviceVO();
        // Both IDs get the "TWID:" prefix; a null serial becomes "TWID:null" through string
        // concatenation.
        String deviceId = "TWID:" + serialNumber;
        vo.mModelName = modelName;
        vo.mDeviceID = deviceId;
        vo.mSecondDeviceID = "TWID:" + secondSerialNumber;
        vo.mCustomerCode = "ZZZ";
        vo.mUniqueNumber = serialNumber;
        vo.mSerialNumber = serialNumber;
        vo.mMccByNetwork = PrefsUtil.getNetworkMcc(ctx);
        // The MNC follows the three-digit MCC in the operator code
        String networkOperator = ((TelephonyManager) ctx.getSystemService("phone")).
                getNetworkOperator();
        // For "310260" the MNC is "260", matching the "310" MCC taken by PrefsUtil.getNetworkMcc;
        // a code of three or fewer characters gives "" for both.
        vo.mMncByNetwork = (networkOperator == null || networkOperator.length() <= 3) ? ""
                : networkOperator.substring(3);
        vo.mMccBySim = PrefsUtil.getSimMcc(ctx);
        String simOperator = ((TelephonyManager) ctx.getSystemService("phone")).getSimOperator();
        vo.mMncBySim = (simOperator == null || simOperator.length() <= 3) ? ""
                : simOperator.substring(3);
        vo.mFingerPrint = "";
        

        String currentPackageName = ctx.getPackageName();
        PackageManager packageManager = ctx.getPackageManager();
        String clientVersion = "";
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(currentPackageName, 0);
            Log.i(PrefsUtil.TAG,
                  "getPackageVersionCode versionCode : " +
                          packageInfo.versionCode + " packageName : " +
                          currentPackageName);
            // Concatenating onto "" turns the int versionCode into its decimal string; if the
            // package lookup fails, the version stays "".
            clientVersion = clientVersion + packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException notFoundException)
        {
            Log.e(PrefsUtil.TAG, currentPackageName + " is not found");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        vo.mClientVersion = clientVersion;
        vo.mEulaVersion = eulaVersion;
        vo.setCountryIso(SemSystemProperties.getCountryIso());
        vo.setDeviceHostModelId(Build.MODEL);
        vo.setDeviceHostModelOs("Android;" + Build.VERSION.RELEASE);
        vo.setBtAddress(btAddress);
        Date date = Calendar.getInstance().getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The stamp is in GMT in 24-hour form, with Latin digits whatever the default locale.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        vo.setTimeStamp(simpleDateFormat.format(date));
        return vo;
    }

    // True when either serial number is valid and differs from the last one sent
    public static Boolean checkSerialChanged(String serialNumber, String secondSerialNumber, String btAddress, Context ctx)
    {
        // The last-sent serials default to the test serial, which isValidSerial rejects, so before
        // anything is stored any valid serial counts as changed.
        String leftSerial = PrefsUtil.getDataFromPref("preference_sell_out.last_sell_out_serial_number0",
                                               "00000000000", btAddress, ctx);
        String rightSerial = PrefsUtil.getDataFromPref("preference_sell_out.last_sell_out_serial_number1",
                                                "00000000000", btAddress, ctx);
        // The left serial is checked first and returns at once, so the right serial is compared
        // only when the left is invalid or unchanged.
        if (isValidSerial(serialNumber) && !serialNumber.equals(leftSerial))
        {
            Log.i(TAG, "left serial number is changed");
            return Boolean.valueOf(true);
        }
        if (isValidSerial(secondSerialNumber) && !secondSerialNumber.equals(rightSerial))
        {
            Log.i(TAG, "right serial number is changed");
            return Boolean.valueOf(true);
        } else
        {
            return Boolean.valueOf(false);
        }
    }
    /**
     * The first non-empty source decides, in this order: network MCC, then SIM MCC, then the
     * platform country ISO. A non-empty MCC other than "460" returns false without looking
     * further.
     */
    public static boolean isChinaDevice(Context ctx)
    {
        boolean isChina = false;
        String networkMcc = PrefsUtil.getNetworkMcc(ctx);
        if (!TextUtils.isEmpty(networkMcc))
        {
            Log.i(TAG, "tmcc: " + networkMcc);
            return "460".equals(networkMcc);
        }
        else
        {
            String simMcc = PrefsUtil.getSimMcc(ctx);
            if (!TextUtils.isEmpty(simMcc))
            {
                Log.i(TAG, "smcc: " + simMcc);
                return "460".equals(simMcc);
            }
            else
            {
                String countryIso = SemSystemProperties.getCountryIso();
                if (!TextUtils.isEmpty(countryIso))
                {
                    Log.i(TAG, "getCountryIso: " + countryIso);
                    // The country ISO is passed to isChina, which compares it with "cn".
                    isChina = PrefsUtil.isChina(countryIso);
                }
                // If all three sources are empty, the result stays false.
                return isChina;
            }
        }
    }

    public static boolean isHeartbeatDue(Context ctx, String btAddress)
    {
        long currentTime = Calendar.getInstance().getTime().getTime();
        // Long.parseLong throws NumberFormatException if the stored value is not a number; the
        // "-1" default means no time has been stored.
        long heartbeatTime = Long.parseLong(
                PrefsUtil.getDataFromPref("preference_sell_out.heartbeat_time", "-1", btAddress, ctx).trim());
        Log.i(TAG,
              "heartbeatTime : " +
                      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                           Locale.getDefault()).format(Long.valueOf(heartbeatTime)));
        if (heartbeatTime == -1) {
            Log.i(TAG, "Heartbeat time is null");
            return false;
        }
        // The time must be strictly later: with a stored 1000 ms and a current 1001 ms the
        // heartbeat is due, but equal times are not.
        if (currentTime > heartbeatTime) {
            return true;
        }
        return false;
    }

    // Rejects empty serials, the test-device serial and serials with control characters
    public static boolean isValidSerial(String serialNumber)
    {
        if (TextUtils.isEmpty(serialNumber))
        {
            return false;
        }
        if ("00000000000".equals(serialNumber))
        {
            Log.i(TAG, "isValidSN() :: you are using test devices");
            return false;
        }
        // Characters up to U+001F are control characters, so a serial ending in a newline is
        // rejected, while spaces pass.
        for (char chr : serialNumber.toCharArray())
        {
            if (chr <= '\u001f')
            {
                Log.i(TAG, "isValidSN() input : " + serialNumber);
                return false;
            }
        }
        return true;
    }

    /**
     * The synchronized modifier and the block below take the same class monitor; the lock is
     * reentrant, so sendData can call in while already holding it.
     */
    public static synchronized void registerDevice(String serialNumber, String secondSerialNumber, String btAddress, String modelName, String eulaVersion, Context ctx)
    {
        SharedPreferences sharedPreferences;
        synchronized (SelloutHelper.class)
        {
            Log.i(TAG, "sendAddDevice()");
            if (ctx == null)
            {
                Log.i(TAG, "Context is null");
            }
            else
            {
                // The Boolean is unboxed here; a request is started only when at least one valid
                // serial differs from the stored one.
                if (!checkSerialChanged(serialNumber, secondSerialNumber, btAddress, ctx))
                {
                    Log.i(TAG, "sendAddDevice is fail :: already registered");
                    return;
                }
                sharedPreferences = ctx.getSharedPreferences("preference_key_data_cloud", Context.MODE_PRIVATE);
                String dirServerUrl = sharedPreferences.getString("preference_dir_server_url", "");
                // The request runs on the new thread, so this method returns before it completes;
                // the lock covers only the decision and the thread start.
                new SellOutThread(dirServerUrl, "/api/v1/device", "POST", serialNumber,
                                  secondSerialNumber, btAddress, modelName, eulaVersion, ctx)
                        .start();
            }
        }
    }

        public static synchronized void sendData(String serialNumber, String secondSerialNumber, String btAddress, String modelName, String eulaVersion, Context ctx)
        {
            synchronized (SelloutHelper.class) {
                Log.i(TAG, "sendData()");
                if (ctx == null) {
                    Log.i(TAG, "Context is null");
                } else {
                    // An empty or missing heartbeat URL for this address selects registration, and
                    // a stored one selects the heartbeat.
                    String heartbeatUrlPref = PrefsUtil.getDataFromPref("preference_sell_out.heartbeat_url", "", btAddress, ctx);
                    if (TextUtils.isEmpty(heartbeatUrlPref)) {
                        Log.i(TAG, "Heartbeat server url is empty!");
                        registerDevice(serialNumber, secondSerialNumber, btAddress, modelName, eulaVersion, ctx);
                    } else {
                        sendHeartbeat(serialNumber, secondSerialNumber, btAddress, modelName, eulaVersion, ctx);
                    }
                }
            }
        }

    public static synchronized void sendHeartbeat(String serialNumber, String secondSerialNumber, String btAddress, String modelName, String eulaVersion, Context ctx)
    {
        synchronized (SelloutHelper.class)
        {
            Log.i(TAG, "sendHeartbeat()");
            if (ctx == null) {
                Log.i(TAG, "Context is null");
                return;
            }

            // isHeartbeatDue also returns false when no heartbeat time is stored, so no PUT is
            // sent until a time has been saved.
            if (!isHeartbeatDue(ctx, btAddress)) {
                Log.i(TAG, "sendHeartbeat is fail : Heartbeat time is not yet passed");
            } else {
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("preference_key_data_cloud", Context.MODE_PRIVATE);
                String dirServerUrl = sharedPreferences.getString("preference_dir_server_url", "");
                new SellOutThread(dirServerUrl, "/api/v1/device/heartbeat", "PUT", serialNumber, secondSerialNumber, btAddress, modelName, eulaVersion, ctx).start();
            }
        }
    }

}
