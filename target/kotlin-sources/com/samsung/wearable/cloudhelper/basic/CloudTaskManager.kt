package com.samsung.wearable.cloudhelper.basic

/**
 * Has no members; RequestManager starts CloudTask threads directly.
 */
class CloudTaskManager
