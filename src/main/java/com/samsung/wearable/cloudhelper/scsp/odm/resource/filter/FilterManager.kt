/*
 * Narrows a ResourceInfo's resource list to the files that every registered ResourceFilter
 * accepts. Filters are registered with add. Then apply builds a new list of the passing files in
 * their original order and assigns it back. With no filters registered, the list stays untouched.
 */
package com.samsung.wearable.cloudhelper.scsp.odm.resource.filter

import android.util.Log

import com.samsung.wearable.cloudhelper.scsp.odm.resource.ResourceFile
import com.samsung.wearable.cloudhelper.scsp.odm.resource.ResourceInfo

class FilterManager {

    companion object {
        private val TAG = "CloudHelper_" + FilterManager::class.simpleName
    }

    // filters
    private val filters = ArrayList<ResourceFilter>()

    init {
        filters.clear()
    }

    /**
     * check whether the resource passes all filters
     */
    private fun isSatisfyFilters(resource: ResourceFile): Boolean {
        // Returns false at the first filter that rejects the file and skips the rest, so an empty
        // filter list accepts everything.
        filters.forEach {
            if (!it.describe(resource)) {
                return false
            }
        }
        return true
    }

    /**
     * @brief : add filter
     * @param : filter
     */
    fun add(filter: ResourceFilter) {
        filters.add(filter)
    }

    fun apply(contentInfo: ResourceInfo) {
        if (filters.size == 0)
            return

        Log.d(TAG, "apply() : " + filters.size)
        val applyList = ArrayList<ResourceFile>()
        contentInfo.resources.forEach {
            if (isSatisfyFilters(it)) {
                applyList.add(it)
            }
        }
        contentInfo.resources = applyList
    }
}
