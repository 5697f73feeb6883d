/*
 * Holds an action's serialized fields; the JSON key _id maps to id, and tagManager stays a raw
 * JsonElement of any shape.
 */
package app.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
@SerialName("com.sourcepoint.cmplibrary.data.network.model.optimized.Action")
data class Action(

    @SerialName("_id")
    val id: String?,

    val js: String?,

    val onStatusChangeOnly: Boolean?,

    val tagManager: JsonElement?,

    val type: String?,

    val url: String?,

    )
