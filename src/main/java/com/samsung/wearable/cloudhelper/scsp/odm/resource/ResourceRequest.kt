/*
 * Runs one resource request from start to finish. It lists the resources for contentKey,
 * optionally with a target device and an etag, passes the result through the added filters,
 * downloads the remaining files into folderPath, and then posts onComplete or onError on the main
 * thread. Call the setters before execute, because execute reads targetDevice, etag and the
 * filters when it runs.
 */
package com.samsung.wearable.cloudhelper.scsp.odm.resource

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.samsung.scsp.framework.core.ScspException
import com.samsung.wearable.cloudhelper.basic.Request
import com.samsung.wearable.cloudhelper.scsp.exception.ErrorCode
import com.samsung.wearable.cloudhelper.scsp.odm.resource.filter.FilterManager
import com.samsung.wearable.cloudhelper.scsp.odm.resource.filter.ResourceFilter

class ResourceRequest(private val contentKey: String, private val folderPath: String) : Request() {

    companion object {
        val TAG = "CloudHelper_" + ResourceRequest::class.simpleName
    }

    private var targetDevice: TargetDevice? = null
    private var callback: Callback? = null
    private val filterManager = FilterManager()
    /**
     * Sent as the list etag; setEtag replaces it for the next execute.
     */
    private var etag: String = ""

    interface Callback {
        fun onComplete(resourceInfo: ResourceInfo)
        fun onError(code: Int, msg: String)
    }

    fun setCallback(callback: Callback): ResourceRequest {
        this.callback = callback
        return this
    }

    fun setTargetDevice(targetDevice: TargetDevice): ResourceRequest {
        this.targetDevice = targetDevice
        return this
    }

    fun setEtag(etag: String) {
        this.etag = etag
    }

    fun addFilter(filter: ResourceFilter): ResourceRequest {
        this.filterManager.add(filter)
        return this
    }

    private fun printDownloadInfo(resourceInfo: ResourceInfo) {
        Log.i(TAG, "printDownloadInfo()")

        for (file in resourceInfo.resources) {
            Log.i(TAG, "name : " + file.name + "." + file.extension + ", size : " + file.size)
        }
    }

    private fun updateFilePath(resource: ResourceFile) {
        if (resource.filePath == null) {
            val fileName = resource.name + "." + resource.extension
            // A name such as "a/b" with extension "png" gives "a/b.png" and fails here with
            // IllegalArgumentException, which execute reports as JAVA_EXCEPTION.
            require(isPlainFileName(fileName)) { "invalid resource file name : $fileName" }
            // folderPath is joined without a separator, so it must end with one: "/res/" plus
            // "icon.png" gives "/res/icon.png".
            resource.filePath = folderPath + fileName
        }
    }

    private fun isPlainFileName(fileName: String): Boolean {
        return fileName != "." && fileName != ".." &&
            !fileName.contains('/') && !fileName.contains('\\') && !fileName.contains('\u0000')
    }

    @Throws(ScspException::class)
    private fun download(manager: ResourceManager, resourceInfo: ResourceInfo) {

        // Files download one at a time in list order. The first exception stops the loop, and
        // files downloaded before it are not removed.
        for (resource in resourceInfo.resources) {
            Log.d(TAG, "download start : " + resource.name)
            updateFilePath(resource)
            val result = manager.requestDownload(resource.downloadApi, resource.filePath)
            Log.d(TAG, "download complete result : $result")
        }
    }

    override fun execute() {
        var manager: ResourceManager? = null
        try {
            manager = ResourceManager()
            val info = manager.requestResourceInfo(contentKey, etag, targetDevice)
            Log.d(TAG, "contentKey : $contentKey, etag : $etag")

            // Filtering runs before printing and downloading, so whatever the filters change in
            // info is what gets downloaded and passed to onComplete.
            filterManager.apply(info)
            printDownloadInfo(info)
            download(manager, info)

            // The callback field is read when the posted block runs on the main thread, not when
            // it is posted.
            Handler(Looper.getMainLooper()).post { callback?.onComplete(info) }

        } catch (e: ScspException) {
            Log.e(TAG, e.stackTraceToString())
            Handler(Looper.getMainLooper()).post { callback?.onError(e.rcode, e.rmsg) }

        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
            Handler(Looper.getMainLooper()).post { callback?.onError(ErrorCode.JAVA_EXCEPTION, e.stackTraceToString()) }
        } finally {
            // Skipped when the ResourceManager constructor threw, since manager is still null
            // then.
            manager?.close()
        }
    }
}
