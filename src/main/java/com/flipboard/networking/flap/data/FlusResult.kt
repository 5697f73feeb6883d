/*
 * Serializable url and ok flag, defaulting to an empty string and false when missing from input.
 */
package com.flipboard.networking.flap.data

import kotlinx.serialization.Serializable

@Serializable
class FlusResult {
    val url: String = ""
    val ok: Boolean = false
}
