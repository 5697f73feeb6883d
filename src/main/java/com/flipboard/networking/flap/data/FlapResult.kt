package com.flipboard.networking.flap.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fields every API answer carries: whether the call worked, and if not, its code and
 * messages. [text] is the message meant to be shown to the user.
 */
@Serializable
open class FlapResult {
    var success: Boolean = false
    var code: Int? = null

    @SerialName("errormessage")
    var errorMessage: String? = null
    var message: String? = null

    @SerialName("displaymessage")
    var text: String? = null

    val isSuccess: Boolean
        get() = success
}
