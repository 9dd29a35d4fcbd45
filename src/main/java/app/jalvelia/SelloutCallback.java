/*
 * Handles the result of a cloud configuration request for a pair of devices. On success it stores
 * the ETag, gathers the sellout, heartbeat, EULA version and directory server URL values, and then
 * asks SelloutHelper either to register the device or to send data. On error it clears the stored
 * ETag. The serials, address and model name given to the constructor reach SelloutHelper
 * unchanged. Both callbacks write the same preference file and key, so the last callback to run
 * decides the stored ETag.
 */
package app.jalvelia;

import app.sellout.register.PrefsUtil;
import app.sellout.register.SelloutHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.wearable.cloudhelper.scsp.odm.configuration.ConfigurationRequest;
import com.samsung.wearable.cloudhelper.scsp.odm.configuration.ContentInfo;
import com.sec.android.applicationmgr.BudsSellOutBroadCastReceiver;

import jsonparse.JsonTextParser;

import java.io.FileReader;

import json.JsonObject;

public final class SelloutCallback implements ConfigurationRequest.Callback
{
    public final Context context;
    public final String modelName;
    public final String leftSerial;
    public final String rightSerial;
    public final String deviceAddress;

    public SelloutCallback(Context context, String leftSerial, String rightSerial, String deviceAddress, String modelName)
    {
        this.context = context;
        this.leftSerial = leftSerial;
        this.rightSerial = rightSerial;
        this.deviceAddress = deviceAddress;
        this.modelName = modelName;
    }
    /**
     * The body is wrapped so that any Exception or NoClassDefFoundError is logged and ends the
     * callback. Steps already done, such as a saved ETag, are kept.
     */
    @Override
    public void onComplete(ContentInfo contentInfo)
    {
        Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Get data from cloud completed!");
        try
        {
            // A null or empty ETag leaves the stored ETag as it was; any other value overwrites
            // it.
            boolean isEtagEmpty = TextUtils.isEmpty(contentInfo.getEtag());
            Context context = this.context;
            if (isEtagEmpty)
            {
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "ETag value is null. No change from the Cloud Server");
            }
            else
            {
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "ETag value: " + contentInfo.getEtag());
                String etag = contentInfo.getEtag();
                SharedPreferences.Editor edit = context.getSharedPreferences("preference_key_etag", Context.MODE_PRIVATE).edit();
                edit.putString("preference_data_etag", etag);
                // apply writes asynchronously, so the method goes on before the ETag need be on
                // disk.
                edit.apply();
            }
            String isSellout = "";
            String isHeartbeat = "";
            String eulaVersion = "";
            String dirServerUrl = "";
            String dirServerUrlKey = "dir_server_url_chn";
            // A downloaded configuration file takes precedence. Its values are handed to
            // PrefsUtil.saveCloudData; without the file, the cloud preferences bundle is read
            // instead.
            if (PrefsUtil.isFileExisted(BudsSellOutBroadCastReceiver.getConfigurationPath(context)))
            {
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Get data from file download!");
                JsonObject jsonObject;
                // try-with-resources closes the reader before any value is read. A parse failure,
                // or a root that is not a JSON object and fails the cast, lands in the catch
                // below.
                try (FileReader reader = new FileReader(BudsSellOutBroadCastReceiver.getConfigurationPath(context))) {
                    jsonObject = (JsonObject) new JsonTextParser().parse(reader);
                }
                isSellout = BudsSellOutBroadCastReceiver.getJsonValue(jsonObject, "sellout");
                isHeartbeat = BudsSellOutBroadCastReceiver.getJsonValue(jsonObject, "heartbeat");
                eulaVersion = BudsSellOutBroadCastReceiver.getJsonValue(jsonObject, "eula_version");
                // The URL key depends on the region check: a China device reads
                // dir_server_url_chn, and any other device reads dir_server_url.
                if (SelloutHelper.isChinaDevice(context))
                {
                    Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "isChinaModel: true");
                    dirServerUrlKey = "dir_server_url_chn";
                }
                else
                {
                    Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "isChinaModel: false");
                    dirServerUrlKey = "dir_server_url";
                }
                dirServerUrl = BudsSellOutBroadCastReceiver.getJsonValue(jsonObject, dirServerUrlKey);
                // The file values are saved before the emptiness check below, so they are stored
                // even when one of them is empty.
                PrefsUtil.saveCloudData(context, isSellout, isHeartbeat, eulaVersion, dirServerUrl);
            }
            else
            {
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Get data from Preferences!");
                // A missing key defaults to an empty string, which fails the check below.
                BaseBundle cloudPrefsBundle = PrefsUtil.getCloudPrefsBundle(context);
                isSellout = cloudPrefsBundle.getString("preference_data_sellout", "");
                isHeartbeat = cloudPrefsBundle.getString("preference_data_heartbeat", "");
                eulaVersion = cloudPrefsBundle.getString("preference_data_eula_version", "");
                dirServerUrl = cloudPrefsBundle.getString("preference_dir_server_url", "");
            }
            Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "isSellout " + isSellout);
            Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "isHeartbeat " + isHeartbeat);
            Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "eulaVersion " + eulaVersion);
            // All four values must be non-empty. A single blank value, such as an empty
            // dirServerUrl, blocks both registerDevice and sendData, even though the URL is passed
            // to neither.
            if (TextUtils.isEmpty(isSellout) || TextUtils.isEmpty(isHeartbeat) || TextUtils.isEmpty(eulaVersion) || TextUtils.isEmpty(dirServerUrl))
            {
                Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "isSellout or isHeartbeat or eulaVersion or dirServerUrl is empty!");
            }
            else
            {
                boolean isSendSellout = false;
                // Only the string 1, compared without case, turns a flag on. Values such as 0,
                // true or yes leave it off; for example, sellout "1" with heartbeat "0" reaches
                // registerDevice.
                if (!TextUtils.isEmpty(isSellout) && "1".equalsIgnoreCase(isSellout))
                {
                    isSendSellout = true;
                }
                boolean isSendHeartbeat = false;
                if (!TextUtils.isEmpty(isHeartbeat) && "1".equalsIgnoreCase(isHeartbeat))
                {
                    isSendHeartbeat = true;
                }
                // Neither flag: nothing is sent. Sellout only: registerDevice. Heartbeat on, with
                // or without sellout: sendData.
                if (!isSendSellout && !isSendHeartbeat)
                {
                }
                else if (isSendSellout && !isSendHeartbeat)
                {
                    SelloutHelper.registerDevice(leftSerial, rightSerial, deviceAddress, this.modelName, eulaVersion, context);
                }
                else
                {
                    SelloutHelper.sendData(leftSerial, rightSerial, deviceAddress, this.modelName, eulaVersion, context);
                }
            }
        }
        catch (Exception e)
        {
            Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Exception " + e);
        } catch (NoClassDefFoundError e2) {
            Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "NoClassDefFoundError " + e2);
        }
    }

    /**
     * Writes an empty string under preference_data_etag, so after a failed request the stored ETag
     * is empty.
     */
    @Override
    public void onError(int errorCode, String errorMessage)
    {
        Log.i("JalveLiaBuds:BudsSellOutBroadCastReceiver", "Get data from cloud error! i: " + errorCode + " s: " + errorMessage);
        SharedPreferences.Editor edit = context.getSharedPreferences("preference_key_etag", Context.MODE_PRIVATE).edit();
        edit.putString("preference_data_etag", "");
        edit.apply();
    }
}
