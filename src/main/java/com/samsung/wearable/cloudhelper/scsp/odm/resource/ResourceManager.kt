/*
 * Wraps one ScspResource instance. It fetches a resource list, with or without target-device
 * headers, and downloads single files. Construction can throw ScspException. ResourceRequest
 * creates one manager per execute and closes it in a finally block.
 */
package com.samsung.wearable.cloudhelper.scsp.odm.resource

import android.util.Log

import com.samsung.scsp.framework.core.ScspException
import com.samsung.scsp.odm.dos.common.OdmDosTargetHeader
import com.samsung.scsp.odm.dos.resource.ScspResource

class ResourceManager @Throws(ScspException::class) constructor() {

    companion object {
        val TAG = "CloudHelper_ResourceManager"
    }

    private val resource = ScspResource()

    @Throws(ScspException::class)
    private fun requestResourceInfo(contentKey: String, eTag: String?): ResourceInfo {
        Log.d(TAG, "requestResourceInfo()")

        val info = resource.list(contentKey, eTag)
        return ResourceInfo(info)
    }

    @Throws(ScspException::class)
    fun requestResourceInfo(contentKey: String, etag: String, targetDevice: TargetDevice?): ResourceInfo {
        return if (targetDevice == null)
            requestResourceInfo(contentKey, etag)
        else
            requestResourceInfoForTargetDevice(contentKey, etag, targetDevice)
    }

    @Throws(ScspException::class)
    private fun requestResourceInfoForTargetDevice(contentKey: String, eTag: String?, targetDevice: TargetDevice): ResourceInfo {
        Log.d(TAG, "requestResourceInfoForTargetDevice()")

        // 리스트 요청
        val header: OdmDosTargetHeader = targetDevice.toResourceTargetRequester()
        // contentKey and eTag are passed on unchanged, and the response is wrapped in a
        // ResourceInfo just as in the plain list call.
        val info = resource.listForTargetDevice(contentKey, eTag, header)
        return ResourceInfo(info)
    }

    fun close() {
        resource.close()
    }

    @Throws(ScspException::class)
    fun requestDownload(downloadApi: String?, filePath: String?): Boolean {
        // Returns the library's boolean unchanged, and any ScspException from the call propagates
        // to the caller.
        val isDownloaded = resource.download(downloadApi, filePath)
        return isDownloaded
    }
}
