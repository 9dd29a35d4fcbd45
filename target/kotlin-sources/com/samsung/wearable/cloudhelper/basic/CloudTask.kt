package com.samsung.wearable.cloudhelper.basic

/**
 * CloudTask internally communicate with cloud in the separated thread
 *
 */
class CloudTask(runnable: Runnable) : Thread(runnable)
