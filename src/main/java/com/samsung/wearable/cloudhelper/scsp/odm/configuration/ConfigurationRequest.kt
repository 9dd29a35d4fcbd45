/*
 * Downloads configuration content as a Request: execute fetches content info for the key and path
 * with the stored etag, closes the ConfigurationManager, and posts the result to the main looper.
 * Set the etag and callback before execute runs; without a callback, results are dropped.
 */
package com.samsung.wearable.cloudhelper.scsp.odm.configuration

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.samsung.scsp.framework.core.ScspException
import com.samsung.wearable.cloudhelper.basic.Request
import com.samsung.wearable.cloudhelper.scsp.exception.ErrorCode

/**
 * Downloads the configured content for the given content key
 *
 */
internal class ConfigurationRequest(
    private val contentKey: String,
    private val filePath: String
): Request() {
    interface Callback {
        fun onComplete(contentInfo: ContentInfo)
        fun onError(code: Int, msg: String)
    }

    companion object {
        val TAG = "CloudHelper_" + ConfigurationRequest::class.simpleName
    }

    private var etag = ""
    private var callback: Callback? = null

    override fun execute() {

        try {
            // Call the API, then release the SDK configuration
            val manager = ConfigurationManager()
            // The finally closes the manager even when the download throws, before the outer catch
            // reports the failure.
            val contentInfo = try { manager.requestContentInfo(contentKey, etag, filePath) } finally { manager.close() }
            Log.d(TAG, "contentKey : $contentKey")
            Handler(Looper.getMainLooper()).post { callback?.onComplete(contentInfo) }
        } catch (e: ScspException) {
            Log.e(TAG, e.stackTraceToString())
            Handler(Looper.getMainLooper()).post { callback?.onError(e.rcode, e.rmsg) }
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
            // Non-SCSP failures report JAVA_EXCEPTION, with the full stack trace as the message.
            Handler(Looper.getMainLooper()).post { callback?.onError(ErrorCode.JAVA_EXCEPTION, e.stackTraceToString()) }
        }
    }

    fun setEtag(etag: String) {
        this.etag = etag
    }

    /**
     * Returns this so the callback can be chained after construction.
     */
    fun setCallback(callback: Callback) : ConfigurationRequest {
        this.callback = callback
        return this
    }
}
