/*
 * Passes the uninstall-package broadcast, with its intent, to the stub manager as message code 13;
 * other actions are only logged.
 */
package com.sec.android.applicationmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.stub.WearableStubManager;

public class UninstallBroadcastReceiverFromtUHM extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("JalveLia:UninstallBroadcastReceiverFromtUHM", "onReceive: " + action);

        // Calling equals on the literal keeps a null action from throwing.
        if("android.samsung.watchmanagerstub.UNINSTALL_PACKAGE_FROM_TUHM".equals(action))
        {
            WearableStubManager.getInstance(context).sendMessage(13, intent);
        }
    }
}
