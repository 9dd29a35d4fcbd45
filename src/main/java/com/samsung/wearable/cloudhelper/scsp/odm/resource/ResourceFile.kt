/*
 * Copies one resource entry from the library's list response into a local object whose fields can
 * be changed, and adds filePath, the local destination that ResourceRequest fills in before
 * downloading.
 */
package com.samsung.wearable.cloudhelper.scsp.odm.resource

import com.google.gson.JsonObject

class ResourceFile(resourceFile: com.samsung.scsp.odm.dos.resource.ResourceFile) {
    var name: String
    var downloadApi: String
    var extension: String
    var size: Long
    var revision: Int
    var endDate: Long
    var tag: JsonObject?

    var filePath: String? = null

    /**
     * A filePath set before downloading is kept, because updateFilePath only fills a null one.
     */
    init {
        name = resourceFile.name
        downloadApi = resourceFile.downloadApi
        extension = resourceFile.extension
        size = resourceFile.size
        revision = resourceFile.revision
        endDate = resourceFile.endDate
        tag = resourceFile.tag
    }
}
