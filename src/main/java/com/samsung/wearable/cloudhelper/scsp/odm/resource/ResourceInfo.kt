/*
 * Wraps one list response. The scalar fields are copied as they are, and each returned file
 * becomes a ResourceFile in the same order.
 */
package com.samsung.wearable.cloudhelper.scsp.odm.resource

class ResourceInfo(resourceInfo: com.samsung.scsp.odm.dos.resource.ResourceInfo) {
    var id: String?
    var conditionId: String?
    var requestAfter: Int
    var etag: String?
    var status: Int
    var resources: ArrayList<ResourceFile>

    init {
        id = resourceInfo.id
        conditionId = resourceInfo.conditionId
        requestAfter = resourceInfo.requestAfter
        etag = resourceInfo.etag
        status = resourceInfo.status

        // This is a mutable list, so filters and downloads work on the wrapped ResourceFile
        // objects.
        resources = ArrayList()
        for (file in resourceInfo.resources) {
            resources.add(ResourceFile(file))
        }
    }
}
