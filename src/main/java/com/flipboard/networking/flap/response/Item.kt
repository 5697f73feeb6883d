package com.flipboard.networking.flap.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One comment, like or flip of an item as the server sends it (the same keys as the app's other
 * commentary model); [replies] hold the answers to a comment.
 */
@Serializable
data class Item(
    @SerialName("id")
    val flapAssetId: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    @SerialName("dateCreated")
    val date: Long? = null,
    val authorProfileUrl: String? = null,
    @SerialName("authorDisplayName")
    val authorName: String? = null,
    val authorPhotoUrl: String? = null,
    val authorImage: Image? = null,
    @SerialName("userid")
    val authorId: String? = null,
    val likeCount: Int? = null,
    val replies: List<Item>? = null,
    @SerialName("text")
    val body: String? = null,
    @SerialName("sectionLinks")
    val links: List<SectionLink>? = null,
    val relativeTime: String? = null,
    val liked: Boolean? = null,
    val banned: Boolean? = null
)
