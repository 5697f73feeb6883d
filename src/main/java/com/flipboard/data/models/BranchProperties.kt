/*
 * Holds the properties of a shared link, mapped from JSON keys that differ from the Kotlin names,
 * and also passable through Java serialization.
 */
package com.flipboard.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

@Serializable
data class BranchProperties(
    @SerialName("remote_id")
    val remoteId: String,
    @SerialName("from_user")
    val userFromSectionId: String,
    @SerialName("from_user_id")
    val userFromId: String = userFromSectionId.replace("flipboard/user%2F", ""),
    @SerialName("from_user_name")
    val userName: String,
    @SerialName("section_title")
    val sectionTitle: String,
    @SerialName("from_user_image")
    val userImageUrl: String? = null,
    @SerialName("~referring_link")
    val referringLink: String,
    @SerialName("\$desktop_url")
    val desktopUrl: String? = null
) : JavaSerializable
