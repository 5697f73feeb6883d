package com.flipboard.branch

import com.flipboard.data.models.BranchProperties

/**
 * Holds the properties of the invite link that opened the app, for the screens that open next.
 */
class BranchHelper {

    @Volatile
    private var properties: BranchProperties? = null

    fun setProperties(properties: BranchProperties) {
        this.properties = properties
    }

    fun getProperties(): BranchProperties? = properties

    /** Where the link leads: its web address, else the link itself; null before a link was read. */
    fun getUrl(): String? = properties?.let { it.desktopUrl ?: it.referringLink }
}
