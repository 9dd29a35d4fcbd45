/*
 * Forwards each direct Bluetooth-device broadcast to the stub manager as message code 11, together
 * with the whole intent; any other action is only logged.
 */
package com.sec.android.applicationmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.stub.WearableStubManager;

public class DirectBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("JalveLia:DirectBroadcastReceiver", "onReceive : " + action);
        if ("com.samsung.android.action.BLUETOOTH_DEVICE_DIRECT".equals(action))
        {
            WearableStubManager.getInstance(context).sendMessage(11, intent);
        }
    }
}
