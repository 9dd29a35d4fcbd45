package app.jalvelia;

import deviceid.DeviceIdStub;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Holds the context, the device id service and the connection used while resolving and saving the
 * extuk value.
 */
public final class ExtukManager
{
    public static final String TAG = "JalveLia:" + ExtukManager.class.getSimpleName();
    public static ExtukManager instance;
    public Context context;
    public DeviceIdStub oaidService;
    public ServiceBinder connection;
    public void saveExtuk(String extuk)
    {
        String str = "saveExtukPref: " + extuk;
        String str2 = TAG;
        Log.i(str2, str);
        SharedPreferences.Editor edit = context.getSharedPreferences("extuk", 0).edit();
        edit.putString("value_extuk", extuk);
        // commit() writes synchronously, unlike apply() used elsewhere.
        edit.commit();
    }
}
