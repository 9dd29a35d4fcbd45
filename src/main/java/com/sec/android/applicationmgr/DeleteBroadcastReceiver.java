/*
 * Handles the answer to a delete prompt. Only an isConfirmed extra of 1 posts message 7 to the
 * stub manager's handler; a missing extra (read as -1) or any other value only logs the
 * cancellation.
 */
package com.sec.android.applicationmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import app.stub.WearableStubManager;

public class DeleteBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Log.i("JalveLia:DeleteBroadcastReceiver", " onReceive Confirmed");
        int isConfirmed = intent.getIntExtra("isConfirmed", -1);
        if (1 == isConfirmed)
        {
            WearableStubManager manager = WearableStubManager.getInstance(context);
            // obtainMessage takes a Message from the shared pool, and sendMessage queues it on the
            // handler's thread.
            Message message = manager.handler.obtainMessage(7);
            manager.handler.sendMessage(message);
        }
        else
        {
            Log.i("JalveLia:DeleteBroadcastReceiver", "delete Canceled :: isConfirmed : " + isConfirmed);
        }
    }
}
