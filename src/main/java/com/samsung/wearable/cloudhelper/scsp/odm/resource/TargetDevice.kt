/*
 * Holds the device and app description sent with target-device list requests. The nested Builder
 * starts each optional field at a single space, and build copies the builder's current values into
 * a TargetDevice whose fields cannot be reassigned. toResourceTargetRequester then passes those
 * values to the library's header builder.
 */
package com.samsung.wearable.cloudhelper.scsp.odm.resource

import com.samsung.scsp.odm.dos.common.OdmDosTargetHeader

class TargetDevice(builder: Builder) {
    private val deviceType: String?
    private val modelName: String?
    private val modelCode: String?
    private val platformVersion: String?
    private val countryCode: String?
    private val csc: String?
    private val osType: String?
    private val osVersion: String?
    private val appId: String?
    private val appVersion: String?

    class Builder(appId: String, appVersion: String) {
        // Unset fields are sent as a single space rather than left out. Passing null to a setter
        // replaces that default with null.
        var deviceType: String? = " "
        var modelName: String? = " "
        var modelCode: String? = " "
        var platformVersion: String? = " "
        var countryCode: String? = " "
        var csc: String? = " "
        var osType: String? = " "
        var osVersion: String? = " "
        // appId and appVersion have no chained setter; they come from the constructor unless the
        // public property is assigned directly.
        var appId: String? = appId
        var appVersion: String? = appVersion

        fun deviceType(deviceType: String?): Builder {
            this.deviceType = deviceType
            return this
        }

        fun modelName(modelName: String?): Builder {
            this.modelName = modelName
            return this
        }

        fun modelCode(modelCode: String?): Builder {
            this.modelCode = modelCode
            return this
        }

        fun platformVersion(platformVersion: String?): Builder {
            this.platformVersion = platformVersion
            return this
        }

        fun countryCode(countryCode: String?): Builder {
            this.countryCode = countryCode
            return this
        }

        fun csc(csc: String?): Builder {
            this.csc = csc
            return this
        }

        fun osType(osType: String?): Builder {
            this.osType = osType
            return this
        }

        fun osVersion(osVersion: String?): Builder {
            this.osVersion = osVersion
            return this
        }

        // Later changes to the builder do not affect a TargetDevice that is already built, because
        // init copies each value once.
        fun build(): TargetDevice {
            return TargetDevice(this)
        }
    }

    fun toResourceTargetRequester(): OdmDosTargetHeader {
        // appId and appVersion go to the header builder's constructor, and the other eight fields
        // go through its chained setters.
        return OdmDosTargetHeader.Builder(appId, appVersion).deviceType(deviceType)
            .modelName(modelName).modelCode(modelCode).platformVersion(platformVersion)
            .countryCode(countryCode).csc(csc).osType(osType).osVersion(osVersion).build()
    }

    /**
     * Although placed after the methods, this block runs during construction, so
     * toResourceTargetRequester only ever sees the copied values.
     */
    init {
        deviceType = builder.deviceType
        modelName = builder.modelName
        modelCode = builder.modelCode
        platformVersion = builder.platformVersion
        countryCode = builder.countryCode
        csc = builder.csc
        osType = builder.osType
        osVersion = builder.osVersion
        appId = builder.appId
        appVersion = builder.appVersion
    }
}
