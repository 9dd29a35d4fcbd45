/*
 * Assembles the ScspSuppliers used for framework setup. The Builder constructor stores the context
 * and bundle and wraps the app id in an AccountInfoSupplier. It also chooses the network function
 * from the bundle right away. Then build passes the account supplier and each optional supplier,
 * null or not, to ScspSuppliers.Builder.
 */
package com.samsung.wearable.cloudhelper.scsp.pam

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.samsung.scsp.framework.core.ScspSuppliers
import com.samsung.scsp.framework.core.identity.DeviceIdSupplier
import com.samsung.scsp.framework.core.identity.E2eeInfoSupplier
import com.samsung.scsp.framework.core.identity.PushInfoSupplier
import com.samsung.scsp.framework.core.network.NetworkFunction

import http2.Http2NetworkFunction

class AccessSupplier {
    class Builder {
        private val context: Context
        private val bundle: Bundle // bundle
        private var deviceIdSupplier: DeviceIdSupplier? = null // device info
        private var accountInfoSupplier: AccountInfoSupplier // account info
        private var pushInfoSupplier: PushInfoSupplier? = null // push info
        private var e2eeInfoSupplier: E2eeInfoSupplier? = null // e2ee info
        /**
         * Set only when the bundle requests HTTP/2, otherwise it stays null.
         */
        private var http2Supplier: NetworkFunction? = null

        /**
         * @param context
         * @param appId
         * @param bundle
         */
        constructor(context: Context, appId: String, bundle: Bundle) {
            this.context = context
            this.bundle = bundle
            accountInfoSupplier = AccountInfoSupplier(appId) // set app id

            checkHttp()
        }

        /**
         * @brief : check http_version
         */
        private fun checkHttp() {
            // The "use_http2" flag defaults to false when the key is absent, so an empty bundle
            // leaves http2Supplier null and the log reports HTTP 1.1.
            val useHttp2: Boolean = bundle.getBoolean("use_http2", false)
            if (useHttp2) {
                http2Supplier = Http2NetworkFunction()
            }
            Log.d(TAG, if (http2Supplier == null) "use http 1.1" else "use http2")
        }

        fun build(): ScspSuppliers {
            return ScspSuppliers.Builder(context, accountInfoSupplier)
                .with(pushInfoSupplier)
                .with(deviceIdSupplier)
                .with(e2eeInfoSupplier)
                .with(http2Supplier)
                .build()
        }
    }

    companion object {
        val TAG = "CloudHelper_AccessSupplier"
    }
}
