package com.flipboard.networking.flap.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One search hit. For a profile, [remoteId] is the user's section and [url] its web address.
 */
@Serializable
data class SearchItemResult(
    val username: String? = null,
    @SerialName("userid")
    val userId: String? = null,
    @SerialName("title")
    val displayName: String? = null,
    @SerialName("imageURL")
    val imageUrl: String? = null,
    @SerialName("remoteid")
    val remoteId: String? = null,
    val url: String? = null
)
