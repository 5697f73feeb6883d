package com.flipboard.networking.flap.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An image as the server sends it: URLs of several sizes, the original size in pixels and a
 * comma-separated hint string ("domcolor-<hex>-<hex>", "focus-<x>-<y>", "nocrop", "still", ...).
 */
@Serializable
data class Image(
    @SerialName("originalURL")
    val original: String? = null,
    @SerialName("largeURL")
    val large: String? = null,
    @SerialName("mediumURL")
    val medium: String? = null,
    @SerialName("smallURL")
    val small: String? = null,
    @SerialName("sourceURL")
    val source: String? = null,
    @SerialName("original_hints")
    val features: String? = null,
    @SerialName("original_width")
    val width: Int = 0,
    @SerialName("original_height")
    val height: Int = 0,
    @SerialName("attribution")
    val caption: String? = null,
    val credit: String? = null
)
