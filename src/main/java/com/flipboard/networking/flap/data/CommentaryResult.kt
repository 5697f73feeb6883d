/*
 * Serializable commentary response extending FlapResult; its items list defaults to null when
 * missing.
 */
package com.flipboard.networking.flap.data

import kotlinx.serialization.Serializable

@Serializable
data class CommentaryResult(
    val items: List<CommentaryResultItem>? = null
) : FlapResult()
