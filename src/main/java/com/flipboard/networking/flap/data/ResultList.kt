/*
 * Generic serializable wrapper that carries a list of results of element type T.
 */
package com.flipboard.networking.flap.data

import kotlinx.serialization.Serializable

@Serializable
data class ResultList<T>(val results: List<T>)
