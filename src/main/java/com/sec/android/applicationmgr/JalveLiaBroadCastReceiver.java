/*
 * Routes four broadcast actions to the stub manager as message codes. Full removal of either watch
 * manager package posts 6, unless it is a replacement. A wearable connect request sends 4, a bond
 * state change sends 10, and a Bluetooth device broadcast sends 5. The last three pass the intent
 * along, while the removal case posts a message with no intent.
 */
package com.sec.android.applicationmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import app.stub.WearableStubManager;

public class JalveLiaBroadCastReceiver extends BroadcastReceiver
{
    /**
     * Holds the context from the latest onReceive and is overwritten on every broadcast.
     */
    public Context context;

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        this.context = context;
        String action = intent.getAction();
        Log.i("JalveLia:JalveLiaBroadCastReceiver", "onReceive : " + action);
        if ("android.intent.action.PACKAGE_FULLY_REMOVED".equals(action))
        {
            // A true REPLACING extra marks an upgrade, for which message 6 is not posted.
            boolean upgrade = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.i("JalveLia:JalveLiaBroadCastReceiver", "ACTION_PACKAGE_FULLY_REMOVED : " + packageName + ", upgrade : " + upgrade);

            // The first package name is matched exactly and the second ignoring case.
            if (("com.samsung.android.app.watchmanager".equals(packageName) || "com.samsung.android.app.watchmanager2".equalsIgnoreCase(packageName)) && !upgrade)
            {
                WearableStubManager manager = WearableStubManager.getInstance(this.context);
                Message message = manager.handler.obtainMessage(6);
                manager.handler.sendMessage(message);
            }
        }
        else if ("com.samsung.android.sconnect.action.CONNECT_WEARABLE".equals(action))
        {
            Log.i("JalveLia:JalveLiaBroadCastReceiver", "Constants.ACTION_ANDROID_GEAR1_CONNECT");
            WearableStubManager.getInstance(context).sendMessage(4, intent);
        }
        else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action))
        {
            WearableStubManager.getInstance(context).sendMessage(10, intent);
        }
        else if ("com.samsung.android.action.BLUETOOTH_DEVICE".equals(action))
        {
            WearableStubManager.getInstance(context).sendMessage(5, intent);
        }
    }
}
