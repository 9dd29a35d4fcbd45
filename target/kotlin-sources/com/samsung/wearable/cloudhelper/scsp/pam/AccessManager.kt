package com.samsung.wearable.cloudhelper.scsp.pam

import android.content.Context
import android.os.Bundle

import com.samsung.scsp.framework.core.Scsp
import com.samsung.scsp.framework.core.ScspException

object AccessManager {

    /**
     * Builds the suppliers from the bundle and passes them to Scsp.initialize. ScspException
     * reaches the caller.
     */
    @Throws(ScspException::class)
    fun initialize(context: Context, appId: String, bundle: Bundle) {
        Scsp.initialize(AccessSupplier.Builder(context, appId, bundle).build())
    }
}
