/*
 * A FlapResult subtype whose payload is a single optional string result.
 */
package com.flipboard.networking.flap.data

import kotlinx.serialization.Serializable

@Serializable
data class StringFlapResult(
    val result: String? = null
) : FlapResult()
