package com.samsung.wearable.cloudhelper

/**
 * Holds Bundle keys; USE_HTTP2 is the key name, not the flag.
 */
object CloudConstants {
    /**
     * If true, HTTP/2 will be used to connect to the cloud.
     *
     * @see CloudHelper.initialize
     */
    const val USE_HTTP2 = "use_http2"
}
