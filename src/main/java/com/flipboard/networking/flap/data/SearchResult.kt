/*
 * Serializable search response holding result categories, a numeric code and a time; every field
 * defaults to null, so absent keys still decode.
 */
package com.flipboard.networking.flap.data

import kotlinx.serialization.Serializable

@Serializable
data class SearchResult(val stream: List<SearchResultCategory>? = null,
                        val code: Int? = null,
                        val time: Long? = null) {

}
