package flipboard.model.utils

import flipboard.model.FeedSectionLink
import flipboard.service.Section

/**
 * Conversions between the client's section objects and the link objects the feed uses.
 */
object ConversionHelper {
    /**
     * A link of the given [type] that opens [section]: it takes the section's key, title, feed
     * type, service, owner, image, private flag and the author shown in its header.
     */
    @JvmStatic
    fun sectionToFeedSectionLink(section: Section, type: String): FeedSectionLink = FeedSectionLink().apply {
        this.type = type
        remoteid = section.remoteId
        title = section.title
        description = section.tocSection.description
        feedType = section.feedType
        service = section.service
        userid = section.userId
        username = section.meta.authorUsername
        authorDisplayName = section.meta.authorDisplayName
        image = section.tocSection.image
        sourceURL = section.meta.sourceURL
        verifiedType = section.meta.verifiedType
        _private = section.isPrivate()
    }
}
