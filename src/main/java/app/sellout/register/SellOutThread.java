/*
 * As a Thread, runs one registration pass after checking the serials, the Bluetooth address and
 * the network. It first claims SelloutHelper.threadRunning so that only one pass runs at a time.
 * It picks which serial to send and builds a DeviceVO through SelloutHelper. It then copies the
 * DeviceVO into a RegisterRequest and sends that request with a fresh RegisterDeviceAction on each
 * attempt. All attempts share one request, so a token saved by one attempt is signed into the
 * next. On success each non-empty serial is stored for the device address, and the flag is cleared
 * at the end.
 */
package app.sellout.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/** Registers the buds' serial numbers for sell-out, trying up to three times.
 */
public final class SellOutThread extends Thread {
    public final String serverUrl;
    public final String apiPath;
    public final String method;
    public final String serialNumber;
    public final String eulaVersion;
    public final String secondSerialNumber;
    public final String btAddress;
    public final String modelName;
    public final Context context;

    /**
     * The parameter order differs from the field order: eulaVersion comes just before context.
     */
    public SellOutThread(String serverUrl, String apiPath, String method, String serialNumber, String secondSerialNumber, String btAddress, String modelName, String eulaVersion, Context context) {
        this.serverUrl = serverUrl;
        this.apiPath = apiPath;
        this.method = method;
        this.serialNumber = serialNumber;
        this.secondSerialNumber = secondSerialNumber;
        this.btAddress = btAddress;
        this.modelName = modelName;
        this.eulaVersion = eulaVersion;
        this.context = context;
    }

    @Override
    public final void run() {
        String deviceAddress = this.btAddress;
        // Each failed check only logs and returns, before the running flag is touched.
        if (TextUtils.isEmpty(this.serialNumber) && TextUtils.isEmpty(this.secondSerialNumber)) {
            Log.i(SelloutHelper.TAG, "serial number is empty");
        } else if (TextUtils.isEmpty(deviceAddress)) {
            Log.i(SelloutHelper.TAG, "device address is empty");
        } else if (PrefsUtil.getActiveNetworkType(this.context) < 0) {
            Log.i(SelloutHelper.TAG, "Network is not available");
        } else if (!SelloutHelper.threadRunning.compareAndSet(false, true)) {
            Log.i(SelloutHelper.TAG, "Sell out thread is running...");
        } else {
            boolean validSerial = SelloutHelper.isValidSerial(this.serialNumber);
            boolean secondValid = SelloutHelper.isValidSerial(this.secondSerialNumber);
            boolean bothValid = validSerial && secondValid;
            // If both serials are valid, the second is sent with the first as connectedSide. If
            // only the second is valid, it is sent with "RIGHT_ONLY". Otherwise, including when
            // neither is valid, the first serial is sent with "LEFT_ONLY".
            String chosenSerialNumber = bothValid || secondValid ? this.secondSerialNumber : this.serialNumber;
            String connectedSide = bothValid ? this.serialNumber : secondValid ? "RIGHT_ONLY" : "LEFT_ONLY";
            DeviceVO device = SelloutHelper.buildDeviceInfo(chosenSerialNumber, connectedSide, deviceAddress, this.modelName, this.eulaVersion, this.context);
            RegisterRequest requestObj = new RegisterRequest();
            try {
                // JSON keys differ from field names; for example, mBTAddress goes out as
                // accessoryBDAddress. getAuthorization reads "serialNumber" from this object, and
                // org.json drops a key put with a null value.
                JSONObject deviceVO = new JSONObject();
                deviceVO.put("deviceModelName", device.mModelName);
                deviceVO.put("deviceID", device.mDeviceID);
                deviceVO.put("secondDeviceID", device.mSecondDeviceID);
                deviceVO.put("customerCode", device.mCustomerCode);
                deviceVO.put("uniqueNumber", device.mUniqueNumber);
                deviceVO.put("serialNumber", device.mSerialNumber);
                deviceVO.put("mccByNetwork", device.mMccByNetwork);
                deviceVO.put("mncByNetwork", device.mMncByNetwork);
                deviceVO.put("mccBySIM", device.mMccBySim);
                deviceVO.put("mncBySIM", device.mMncBySim);
                deviceVO.put("fingerPrint", device.mFingerPrint);
                deviceVO.put("clientVersion", device.mClientVersion);
                deviceVO.put("eulaVersion", device.mEulaVersion);
                deviceVO.put("countryIso", device.mCountryIso);
                deviceVO.put("deviceHostModelID", device.mDeviceHostModelID);
                deviceVO.put("deviceHostModelOS", device.mDeviceHostModelOS);
                deviceVO.put("accessoryBDAddress", device.mBTAddress);
                deviceVO.put("accessoryTimeStamp", device.mTimeStamp);
                requestObj.put("deviceVO", deviceVO);
            } catch (JSONException e) {
                // After a failed put the request may lack deviceVO, and getAuthorization then
                // returns null.
                e.printStackTrace();
            }
            // RegisterDeviceAction reads the token and Bluetooth address through this field, not
            // from the JSON.
            requestObj.device = device;
            boolean resultSucceed = false;
            // A RETRY result gets one immediate repeat within the same attempt, so execute can run
            // up to six times in total.
            for (int i = 0; i < 3; i++) {
                NetAction netAction = new RegisterDeviceAction(this.serverUrl, this.apiPath, this.method, requestObj, this.context);
                int result = netAction.execute();
                Log.i(SelloutHelper.TAG, "result: " + result);
                if (result == NetAction.RETRY) {
                    Log.i(SelloutHelper.TAG, "Retry");
                    result = netAction.execute();
                }
                if (result == NetAction.FAILED) {
                    Log.i(SelloutHelper.TAG, "Fail to send");
                }
                // Only FAILED counts as failure, so any other code, including a RETRY returned by
                // the repeat, ends the loop as a success.
                resultSucceed = result != NetAction.FAILED;
                Log.i(SelloutHelper.TAG, "result send info: " + resultSucceed);
                if (resultSucceed) {
                    break;
                }
            }
            if (resultSucceed) {
                Log.i(SelloutHelper.TAG, "set last sell out serial number to pref !");
                // The original serials are stored, not the chosen one, each under a key ending in
                // 0 or 1.
                if (!TextUtils.isEmpty(this.serialNumber)) {
                    PrefsUtil.putDataToPref("preference_sell_out.last_sell_out_serial_number0", this.serialNumber, deviceAddress, this.context);
                }
                if (!TextUtils.isEmpty(this.secondSerialNumber)) {
                    PrefsUtil.putDataToPref("preference_sell_out.last_sell_out_serial_number1", this.secondSerialNumber, deviceAddress, this.context);
                }
            }
            // Released after every attempt has finished, so the next SellOutThread can claim the
            // flag.
            SelloutHelper.threadRunning.set(false);
        }
    }
}
