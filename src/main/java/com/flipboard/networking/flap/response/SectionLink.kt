package com.flipboard.networking.flap.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A link to a section (user, magazine, topic, ...) as the server sends it. [sourceUrl] is the
 * section the link opens, [id] and [identifier] the linked user's id and username.
 */
@Serializable
data class SectionLink(
    @SerialName("remoteid")
    val sourceUrl: String? = null,
    @SerialName("type")
    val itemType: String? = null,
    val description: String? = null,
    @SerialName("userid")
    val id: String? = null,
    @SerialName("username")
    val identifier: String? = null,
    val image: Image? = null,
    val imageAttribution: String? = null,
    val title: String? = null,
    val excerpt: String? = null,
    val contentService: String? = null,
    val isTrusted: Boolean = false,
    val customIconType: String? = null,
    val linkUrls: List<String>? = null,
    /** For a link inside a text (a mention): the linked words and their [start, length] range. */
    val text: String? = null,
    val indices: List<Int>? = null,
    val pinned: Boolean? = null,
    val featured: Boolean? = null
)
