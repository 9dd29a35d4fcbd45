/*
 * Stores the extuk value in the private extuk preferences under value_extuk. ServiceBinder sets
 * oaidService, reads context and connection, and then calls saveExtuk with the chosen id.
 */
package app.jalvelia;

import deviceid.DeviceIdStub;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class ExtukManager
{
    public static final String TAG = "JalveLia:" + ExtukManager.class.getSimpleName();
    public static ExtukManager instance;
    public Context context;
    public DeviceIdStub oaidService;
    public ServiceBinder connection;
    public void saveExtuk(String extuk)
    {
        String message = "saveExtukPref: " + extuk;
        Log.i(TAG, message);
        SharedPreferences.Editor edit = context.getSharedPreferences("extuk", Context.MODE_PRIVATE).edit();
        edit.putString("value_extuk", extuk);
        // commit writes synchronously, so the value is stored by the time saveExtuk returns.
        edit.commit();
    }
}
