package flipboard.model

import com.google.gson.annotations.SerializedName

import com.flipboard.data.models.ValidSectionLink
import flipboard.model.utils.ConversionHelper
import flipboard.service.Section

/**
 * A link from an item to a section: an author, a magazine, a topic or a text link. [remoteid] is
 * the section key; [indices] is the [start, length] range of the link inside the item text.
 */
class FeedSectionLink {
    var type: String? = null
    var remoteid: String? = null
    var title: String? = null
    var description: String? = null
    var feedType: String? = null
    var service: String? = null
    var userid: String? = null
    var username: String? = null
    var authorDisplayName: String? = null
    var image: Image? = null
    var sourceURL: String? = null
    var topicTag: String? = null
    var text: String? = null
    var indices: List<Int>? = null
    var linkUrls: List<String>? = null
    var verifiedType: String? = null

    @SerializedName("private")
    var _private: Boolean = false
}

/** A link without a section key cannot be opened and gives null. */
fun FeedSectionLink.toValidSectionLink(): ValidSectionLink? {
    val key = remoteid ?: return null
    return ValidSectionLink(
        remoteId = key,
        type = type ?: "unknown",
        feedType = feedType,
        title = title,
        description = description,
        image = image?.toValidImage(),
        service = service,
        isPrivate = _private,
        authorDisplayName = authorDisplayName,
        userId = userid,
        username = username,
        text = text,
        linkUrls = linkUrls ?: sourceURL?.let { listOf(it) },
        indices = indices
    )
}

/** A link that opens this section, of the section's own link type. */
fun Section.toValidSectionLink(): ValidSectionLink? =
    ConversionHelper.sectionToFeedSectionLink(this, linkType()).toValidSectionLink()
