package com.samsung.wearable.cloudhelper.scsp.exception

import com.samsung.scsp.framework.core.ScspException

/**
 * Holds codes raised by this library rather than the SDK.
 */
object ErrorCode: ScspException.Code {
    /**
     * Reported through onError when a non-Scsp exception is caught.
     */
    const val JAVA_EXCEPTION = (-1)
}
