package com.flipboard.data.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A mention inside a posted text: the mentioned user and the [start, length] range of the
 * mention in the text. Its string form is its JSON, the form a link takes in a request.
 */
@Serializable
data class MentionLink(
    val userId: String,
    val indices: List<Int>
) {
    override fun toString(): String = Json.encodeToString(serializer(), this)
}
