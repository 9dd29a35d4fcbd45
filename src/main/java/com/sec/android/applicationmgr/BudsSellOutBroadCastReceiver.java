/*
 * Reacts to a buds sell-out broadcast by reading the left and right serials, device address and
 * model name from the intent. When a network is present, it initializes the cloud helper and sends
 * a request for the sell-out configuration. The request carries the ETag saved in private
 * preferences and a callback that holds the four intent values, so the callback handles the
 * result, not this class.
 */
package com.sec.android.applicationmgr;

import app.jalvelia.SelloutCallback;

import app.sellout.register.PrefsUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.wearable.cloudhelper.CloudHelper;
import com.samsung.wearable.cloudhelper.scsp.odm.configuration.ConfigurationRequest;

import java.io.File;

import json.JsonObject;

public class BudsSellOutBroadCastReceiver extends BroadcastReceiver {

    public static final int defaultCode = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "onReceive : " + intentAction);
        // Other actions fall through and do nothing; any of the four extras may be null and is
        // passed on unchanged.
        if ("com.samsung.bluetooth.device.action.BLUETOOTH_BUDS_SELL_OUT".equals(intentAction)) {
            final String leftSN = intent.getStringExtra("com.samsung.bluetooth.device.extra.LEFT_SERIAL");
            final String rightSN = intent.getStringExtra("com.samsung.bluetooth.device.extra.RIGHT_SERIAL");
            final String connectedAddress = intent.getStringExtra("com.samsung.bluetooth.device.extra.DEVICE_ADDRESS");
            final String modelName = intent.getStringExtra("com.samsung.bluetooth.device.extra.MODEL_STRING");

            try {
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Get data from cloud");
                // A negative network type means there is no active network, so the receiver
                // returns before any cloud work.
                if (PrefsUtil.getActiveNetworkType(context) < 0) {
                    Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Network is not available");
                    return;
                }
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Run get data from cloud !!");

                // Initialization must come before requestSelloutConfig, because executeRequest
                // goes through the same helper.
                CloudHelper.initialize(context,
                        "YOUR_APP_ID",
                        true);
                requestSelloutConfig(context, leftSN, rightSN, connectedAddress, modelName);

            }catch (Exception e) {
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Exception " +e);
            }catch (NoClassDefFoundError e) {
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "NoClassDefFoundError " +e);
            }
        }
    }

    public static void requestSelloutConfig(Context context, String leftSN, String rightSN, String connectedAddress, String modelName) {
        Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "requestCloud");
        // When no ETag has been stored yet, the empty default is sent instead.
        String lastETag = context.getSharedPreferences("preference_key_etag", Context.MODE_PRIVATE).getString("preference_data_etag", "");
        Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "getKeyETagFromPref: " + lastETag);
        ConfigurationRequest request = new ConfigurationRequest("hearable-sellout-configuration", getConfigurationPath(context));
        request.setEtag(lastETag);
        request.setCallback(new SelloutCallback(context, leftSN, rightSN, connectedAddress, modelName));
        CloudHelper.executeRequest(request);
    }

    public static String getConfigurationPath(Context context) {
        // The extra separator added here is dropped by File, so a files directory ending in
        // "files" yields ".../files/configuration.json".
        final File folder = new File(context.getFilesDir() + File.separator);
        return folder.getAbsolutePath() + File.separator + "configuration.json";
    }

    public static String getJsonValue(JsonObject jsonObject, String name) {
        // Returns the member's toString form, or an empty string when the object is null or has no
        // member of that name.
        if (jsonObject != null && jsonObject.get(name) != null) {
            Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "JSONObject is not null");
            return jsonObject.get(name).toString();
        }
        return "";
    }
}
