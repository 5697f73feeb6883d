/*
 * A magazine record that can travel both as kotlinx JSON and through Java serialization. Its only
 * derived value is [isPrivate], taken from the visibility string.
 */
package com.flipboard.data.models

import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

/**
 * A magazine the user owns or contributes to. Times are epoch milliseconds; 0 means unknown.
 */
@Serializable
data class Magazine(
    val title: String,
    val id: String,
    val service: String,
    val sourceFeedId: String,
    val description: String,
    val imageUrl: String? = null,
    val createdAt: Long = 0,
    val lastUpdated: Long = 0,
    val visibility: String,
    val category: String? = null,
    val isDefault: Boolean = false,
    val feedOwnerId: String,
    val isCollaboration: Boolean = false
) : JavaSerializable {

    /**
     * This is an exact, case-sensitive match on "private", so any other visibility string counts
     * as not private.
     */
    val isPrivate: Boolean
        get() = visibility == VISIBILITY_PRIVATE

    companion object {
        const val VISIBILITY_PRIVATE = "private"
    }
}
