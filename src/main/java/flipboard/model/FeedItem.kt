package flipboard.model

import androidx.recyclerview.widget.DiffUtil
import com.google.gson.annotations.SerializedName
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One entry of a feed stream. Most entries are content (post, status, image, video, album,
 * audio, section, group...), but the stream also carries control entries: section metadata
 * ("metadata"), user metadata ("userMetadata"), sidebars and the end-of-stream marker ([eos]).
 * Fields are filled by the JSON reader; the computed members below only read them.
 */
class FeedItem() {
    var id: String? = null
    var type: String? = null
    var sectionID: String? = null
    var groupId: String? = null
    var groupType: String? = null
    var sidebarType: String? = null
    var feedType: String? = null
    var remoteid: String? = null
    var service: String? = null
    var userid: String? = null
    var verifiedType: String? = null
    var socialActivityId: String? = null
    var socialId: String? = null
    var sectionIdToReportWhenFlagged: String? = null

    var title: String? = null
    var subtitle: String? = null
    var text: String? = null
    var excerptText: String? = null
    var description: String? = null
    var imageAttribution: String? = null
    var reason: String? = null

    var sourceURL: String? = null
    var sourceAMPURL: String? = null
    var sourceDomain: String? = null
    var imageUrl: String? = null
    var audioURL: String? = null
    var h264URL: String? = null
    var videoSiteURL: String? = null
    var mimeType: String? = null
    var urls: List<String>? = null
    var duration: Int? = null
    var artist: String? = null
    var postedBy: String? = null

    var dateCreated: Long? = null
    var contentQuality: String? = null
    var paywall: Boolean = false
    var nsfw: Int = 0
    var canSaveImage: Boolean = true
    var followers: Int? = null
    var subscribersCount: Int? = null
    var multiPageSpan: Int = 0
    var pinned: Boolean = false
    var preselected: Boolean = false
    var isSponsoredStoryboard: Boolean = false
    var shared: Boolean = false
        private set

    var image: Image? = null
    var inlineImage: Image? = null
    var posterImage: Image? = null
    var albumArtImage: Image? = null

    var authorDisplayName: String? = null
    var authorUsername: String? = null
    var authorImage: Image? = null
    var authorSectionLink: FeedSectionLink? = null
    var sectionLinks: List<FeedSectionLink>? = null
    var detailSectionLink: FeedSectionLink? = null
    var moreStoriesSectionLink: FeedSectionLink? = null
    var moreStoriesUserSectionLink: FeedSectionLink? = null
    var optOutSectionLink: FeedSectionLink? = null
    var topicSectionLink: FeedSectionLink? = null

    var items: List<FeedItem>? = null
    var inlineItems: List<FeedItem>? = null
    var referredByItems: List<FeedItem>? = null
    var similarItems: List<FeedItem>? = null
    var refersTo: FeedItem? = null
    val section: FeedSection? = null
    var customizer: Customizer? = null
    var overlayCustomizations: List<Customizations>? = null
    var additionalUsage: Map<String, String>? = null

    var flintAd: Ad? = null
    var clickValue: String? = null
    var clickTrackingUrls: List<String>? = null
    var adMetricValues: AdMetricValues? = null
    var metricValues: AdMetricValues? = null
    var kvs: Map<String, String>? = null

    var profileMetrics: List<Metric>? = null

    // Control entries of the stream.
    var eos: Boolean = false
    var action: String? = null
    var message: String? = null
    var noItemsText: String? = null
    var neverLoadMore: Boolean = false
    /** On the end-of-stream item: the key that asks the server for the next page. */
    var pageKey: String? = null
    var noItemStatus: Int = -1
    var invite: Invite? = null
    var user: UserInfo? = null

    @SerializedName("private")
    var _private: Boolean = false

    /** Index of the item in the feed it was loaded into; set by the client. */
    @Transient
    var positionInFeed: Int = 0

    /** The group or storyboard that shows this item; set by the client. */
    @Transient
    var parentGroup: FeedItem? = null

    /** A group's items as the feed sent them, kept once a mute leaves some out, so that an unmute brings them back. */
    @Transient
    var sentItems: List<FeedItem>? = null

    @Transient
    private var commentaryObservers: MutableList<CommentaryChangedObserver>? = null

    /** Social data of the item; setting it tells the observers. */
    @Transient
    var commentary: Commentary = Commentary()
        set(value) {
            field = value
            commentaryObservers?.forEach { it.onCommentaryChanged(this) }
        }

    constructor(type: String) : this() {
        this.type = type
    }

    /** An item that opens a section: it takes the link's key, title, image and URL. */
    constructor(sectionLink: FeedSectionLink) : this() {
        type = TYPE_SECTION
        id = sectionLink.remoteid
        remoteid = sectionLink.remoteid
        feedType = sectionLink.feedType
        title = sectionLink.title
        description = sectionLink.description
        service = sectionLink.service
        userid = sectionLink.userid
        image = sectionLink.image
        sourceURL = sectionLink.sourceURL
        _private = sectionLink._private
    }

    fun isType(type: String): Boolean = this.type == type

    val isGroup: Boolean get() = isType(TYPE_GROUP)
    val isAlbum: Boolean get() = isType(TYPE_ALBUM)
    val isImage: Boolean get() = isType(TYPE_IMAGE)
    val isVideo: Boolean get() = isType(TYPE_VIDEO)
    val isStatus: Boolean get() = isType(TYPE_STATUS)
    val isPost: Boolean get() = isType(TYPE_POST)
    val isSection: Boolean get() = isType(TYPE_SECTION)
    val isSectionCover: Boolean get() = isType(TYPE_SECTION_COVER)
    val isSidebar: Boolean get() = isType(TYPE_SIDEBAR)

    /** A group drawn as a storyboard (a swipeable package of pages). */
    val isStoryBoard: Boolean get() = isGroup && groupType == GROUP_TYPE_STORYBOARD

    /** A discovery module: a group of sections whose follower counts are looked up. */
    val isDiscoMod: Boolean get() = isGroup && groupType == GROUP_TYPE_DISCO

    /** A section item that leads to a magazine (storyboard section). */
    val isStoryboardSection: Boolean
        get() = (section?.feedType ?: feedType) == FEED_TYPE_MAGAZINE

    /** An item that takes more than one page of a storyboard. */
    val isMultiPage: Boolean get() = multiPageSpan > 1

    val isMraidFullBleed: Boolean
        get() = flintAd?.assets?.any { it.mraid && it.full_bleed } == true

    fun isAMP(): Boolean = !sourceAMPURL.isNullOrEmpty()

    fun hasReason(): Boolean = reason != null

    fun setShared() {
        shared = true
    }

    /** The item the social actions act on: for a status that refers to an item, that item. */
    val primaryItem: FeedItem
        get() = if (isStatus) refersTo ?: this else this

    /** The item's own image, else the first image of its inline items or children. */
    val availableImage: Image?
        get() = image
            ?: inlineImage
            ?: inlineItems?.firstOrNull { it.isImage && it.image != null }?.image
            ?: items?.firstOrNull { it.image != null }?.image

    val largestUrl: String?
        get() = availableImage?.getLargestAvailableUrl()

    /** The URL a video plays from: the H.264 stream, else the video page, else the source. */
    val videoUrl: String?
        get() = h264URL ?: videoSiteURL ?: sourceURL

    /** The id as a string even for items that have none (falls back to the source URL). */
    val idString: String
        get() = id ?: sourceURL ?: ""

    /** [title] without markup and surrounding white space. */
    val strippedTitle: String?
        get() = title?.stripTags()

    /** [excerptText] without markup; null when nothing remains. */
    val strippedExcerptText: String?
        get() = excerptText?.stripTags()?.takeIf { it.isNotEmpty() }

    /** The readable text of a status or post, without markup. */
    val plainText: String?
        get() = (text ?: excerptText)?.stripTags()?.takeIf { it.isNotEmpty() }

    /** The URL to report as the page the user came from. */
    fun getReferUrl(): String? = primaryItem.sourceURL ?: sourceURL

    /** Usage values of this item or, failing that, of the group showing it. */
    fun findAdditionalUsage(): Map<String, String>? = additionalUsage ?: parentGroup?.findAdditionalUsage()

    /**
     * A hash of the content the client holds for the item, sent with its id so the server can
     * tell whether the item changed.
     */
    fun getHashCode(): Int {
        var result = (type ?: "").hashCode()
        result = 31 * result + (title ?: "").hashCode()
        result = 31 * result + (text ?: "").hashCode()
        result = 31 * result + (excerptText ?: "").hashCode()
        result = 31 * result + (sourceURL ?: "").hashCode()
        result = 31 * result + (dateCreated ?: 0L).hashCode()
        result = 31 * result + (availableImage?.getLargestAvailableUrl() ?: "").hashCode()
        items?.forEach { result = 31 * result + it.getHashCode() }
        return result
    }

    fun addObserver(observer: CommentaryChangedObserver) {
        val observers = commentaryObservers ?: CopyOnWriteArrayList<CommentaryChangedObserver>().also { commentaryObservers = it }
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun removeObserver(observer: CommentaryChangedObserver) {
        commentaryObservers?.remove(observer)
    }

    /** Told when the item's commentary (likes, comments, follower counts) changes. */
    interface CommentaryChangedObserver {
        fun onCommentaryChanged(feedItem: FeedItem)
    }

    /** Server overrides of how a group or item is presented. */
    class Customizer {
        var customizations: Customizations? = null
    }

    class Customizations {
        var title: String? = null
        var text: String? = null
        var image: Image? = null
        var itemRenderHints: CustomizationsRenderHints? = null
        var franchise: Franchise? = null
        var storyboardArrowHintDisabled: Boolean = false
    }

    /** A recurring series of groups; [preferredLayoutStyle] names how its groups are laid out. */
    class Franchise {
        var title: String? = null
        var preferredLayoutStyle: String? = null
    }

    companion object {
        const val TYPE_POST = "post"
        const val TYPE_STATUS = "status"
        const val TYPE_IMAGE = "image"
        const val TYPE_VIDEO = "video"
        const val TYPE_ALBUM = "album"
        const val TYPE_AUDIO = "audio"
        const val TYPE_GROUP = "group"
        const val TYPE_SECTION = "section"
        const val TYPE_SECTION_COVER = "sectionCover"
        const val TYPE_SIDEBAR = "sidebar"
        const val GROUP_TYPE_STORYBOARD = "storyboard"
        const val GROUP_TYPE_DISCO = "disco"
        const val FEED_TYPE_MAGAZINE = "magazine"

        private val TAG_REGEX = Regex("<[^>]*>")

        private fun String.stripTags(): String = replace(TAG_REGEX, "").trim()

        /** Items are the same when their ids match, and unchanged when their hashes match. */
        @JvmField
        val diffUtilItemCallback: DiffUtil.ItemCallback<FeedItem> = object : DiffUtil.ItemCallback<FeedItem>() {
            override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean =
                oldItem.getHashCode() == newItem.getHashCode()
        }
    }
}
