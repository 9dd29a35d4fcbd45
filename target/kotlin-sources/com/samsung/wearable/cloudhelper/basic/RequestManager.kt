package com.samsung.wearable.cloudhelper.basic

import android.util.Log

internal object RequestManager {
    private val TAG = "CloudHelper_" + RequestManager::class.simpleName

    /**
     * Executes the Request in a separate CloudTask thread
     *
     * @param request The task that have to be performed with cloud
     */
    fun execute(request: Request) {
        // Each call starts a new thread with no queue, so requests may overlap.
        CloudTask(Runnable {
            Log.d(TAG, "execute() -- start")
            request.execute()
            Log.d(TAG, "execute() -- end")
        }).start()
    }

}
