/*
 * One search result category with a title, a category string, its items and moreResult; each field
 * is nullable, defaults to null and stays mutable.
 */
package com.flipboard.networking.flap.data

import kotlinx.serialization.Serializable

@Serializable
data class SearchResultCategory(var categoryTitle : String? = null,
                       var category: String? = null,
                       var searchResultItems : List<SearchItemResult>? = null,
                       var moreResult: String? = null){

}
