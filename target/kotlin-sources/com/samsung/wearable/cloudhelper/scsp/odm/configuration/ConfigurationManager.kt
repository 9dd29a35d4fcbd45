package com.samsung.wearable.cloudhelper.scsp.odm.configuration

import android.util.Log

import com.samsung.scsp.framework.core.ScspException
import com.samsung.scsp.odm.dos.configuration.ScspConfiguration

/**
 * Each instance creates its own ScspConfiguration, so construction itself may throw ScspException.
 */
internal class ConfigurationManager @Throws(ScspException::class) constructor() {

    companion object {
        val TAG = "CloudHelper_ConfigurationManager"
    }

    // The ScspConfiguration that has to be closed after the download completes
    private val configuration = ScspConfiguration()

    fun close() {
        configuration.close()
    }

    @Throws(ScspException::class) // The ScspException has to be caught (via try-catch)
    fun requestContentInfo(
        contentKey: String,
        eTag: String,
        path: String
    ): ContentInfo {

        // The SDK result is wrapped in this package's ContentInfo before it is returned.
        Log.d(TAG, "requestContentInfo()")

        // eTag - 신규 컨텐츠 다운로드 시 empty, 그 외에는 다운로드 된 컨텐츠의 etag

        // Note:The ScspException have to be caught in the Caller

        // The Exception have to be caught in the Caller
        return ContentInfo(configuration.download(contentKey, eTag, path))
    }

}
