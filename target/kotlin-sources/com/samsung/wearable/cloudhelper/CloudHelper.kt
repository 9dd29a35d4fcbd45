package com.samsung.wearable.cloudhelper

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.samsung.scsp.framework.core.ScspException
import com.samsung.wearable.cloudhelper.basic.Request
import com.samsung.wearable.cloudhelper.basic.RequestManager
import com.samsung.wearable.cloudhelper.scsp.pam.AccessManager

object CloudHelper {

    const val TAG = "CloudHelper"

    /**
     * Defaults to http2 = false; JvmStatic lets Java callers call CloudHelper.initialize.
     */
    @JvmStatic
    @Throws(ScspException::class)
    fun initialize(context: Context, appId: String) =
        initialize(context, appId, false)

    /**
     * CloudHelper has to be initialized before being used.
     *
     * @param context Application context
     * @param http2 Whether HTTP/2 is used to connect to the cloud
     */
    @JvmStatic
    @Throws(ScspException::class)
    fun initialize(context: Context, appId: String, http2: Boolean) {
        Log.d(TAG, "initialize()")
        // The http2 flag reaches AccessManager in a Bundle under CloudConstants.USE_HTTP2.
        val bundle = Bundle()
        bundle.putBoolean(CloudConstants.USE_HTTP2, http2)
        AccessManager.initialize(context, appId, bundle)
    }

    /**
     * Executes the request
     *
     * @param request The action will be performed.
     */
    @JvmStatic
    fun executeRequest(request: Request) {
        Log.d(TAG, "executeRequest()")

        // Returns at once because the request runs on its own thread, so its exceptions never
        // reach this caller.
        RequestManager.execute(request)
    }

}
