/*
 * Serializable commentary entry; every field has a null default, so kotlinx.serialization accepts
 * input that omits any key.
 */
package com.flipboard.networking.flap.data

import com.flipboard.networking.flap.response.Item
import kotlinx.serialization.Serializable

@Serializable
data class CommentaryResultItem(
    val id: String? = null,
    val commentsPageKey: String? = null,
    val commentCount: Int? = null,
    val commentary: List<Item?>? = null
)
