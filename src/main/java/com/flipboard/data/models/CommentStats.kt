/*
 * Comment, like and share counts, each null when its JSON key is absent.
 */
package com.flipboard.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CommentStats(
    val commentCount: Int? = null,
    val likeCount: Int? = null,
    val shareCount: Int? = null
)
