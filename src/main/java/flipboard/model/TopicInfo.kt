package flipboard.model

/**
 * A topic or magazine that can be picked for a board. [followersFormatted] is filled later from
 * the section's commentary.
 */
open class TopicInfo() {
    var remoteid: String = ""
    var feedType: String? = null
    var title: String? = null
    var service: String? = null
    var author: String? = null
    var tileImage: Image? = null
    var socialId: String? = null
    var customizationType: String? = null
    var followersFormatted: String? = null
    var isSelected: Boolean = false
    var preselect: Boolean = false

    constructor(section: FeedSection) : this() {
        remoteid = section.remoteid ?: ""
        feedType = section.feedType
        title = section.title
        service = section.service
        author = section.authorDisplayName
        tileImage = section.tileImage ?: section.image
        socialId = section.socialId
    }

    val isTopic: Boolean
        get() = feedType == SearchResultItem.FEED_TYPE_TOPIC
}
