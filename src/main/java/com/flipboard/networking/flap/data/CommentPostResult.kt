package com.flipboard.networking.flap.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The answer to a posted comment: the new comment's id, or the server's error code (for example
 * 1108 for a comment held back as toxic, 1109 for an unverified user).
 */
@Serializable
data class CommentPostResult(
    val commentId: String? = null,
    @SerialName("errorcode")
    val errorCode: Int? = null
) : FlapResult()
