package com.samsung.wearable.cloudhelper.scsp.odm.configuration

/**
 * The internal constructor limits creation to this module, and fields are read once from the SDK
 * object.
 */
class ContentInfo internal constructor(
    contentInfo: com.samsung.scsp.odm.dos.configuration.ContentInfo,
) {
    val id = contentInfo.id
    val conditionId = contentInfo.conditionId
    val requestAfter = contentInfo.requestAfter
    val etag = contentInfo.etag
    val status = contentInfo.status
    val file = contentInfo.file
}
