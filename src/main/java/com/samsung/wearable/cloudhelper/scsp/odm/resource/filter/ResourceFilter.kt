/*
 * Contract for a filter: describe returns true when a resource file should be kept.
 */
package com.samsung.wearable.cloudhelper.scsp.odm.resource.filter

import com.samsung.wearable.cloudhelper.scsp.odm.resource.ResourceFile

interface ResourceFilter {
    fun describe(resource: ResourceFile) : Boolean
}
