package com.samsung.wearable.cloudhelper.basic

/**
 * Request a single operation to the cloud.
 *
 */
abstract class Request {

    /**
     * Runs on a new CloudTask thread when submitted through RequestManager.
     */
    abstract fun execute()
}
