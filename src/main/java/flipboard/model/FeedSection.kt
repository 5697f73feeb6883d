package flipboard.model

import com.google.gson.annotations.SerializedName
import flipboard.service.MagazineVisibility

/**
 * Section metadata sent with a feed (masthead, author, magazine settings) or inside an item that
 * points to a section.
 */
class FeedSection {
    var remoteid: String? = null
    var service: String? = null
    var title: String? = null
    var description: String? = null
    var image: Image? = null
    var tileImage: Image? = null
    var brick: Image? = null
    var userid: String? = null
    var feedType: String? = null
    var socialId: String? = null
    var followers: Int? = null
    var itemCount: Int? = null
    var inviteMessage: String? = null
    var isBlockingAuthor: Boolean = false
    var enumerated: Boolean = false
    var mastheadLogoLight: Image? = null
    var mastheadLogoDark: Image? = null
    var mastheadAvatarImageLight: Image? = null
    var magazineContributorsCanInviteOthers: Boolean = false
    var contentService: String? = null
    var partnerId: String? = null
    var campaignTarget: String? = null
    var authorDisplayName: String? = null
    var authorUsername: String? = null
    var authorImage: Image? = null
    var authorDescription: String? = null
    var verifiedType: String? = null
    var magazineTarget: String? = null
    var magazineVisibility: MagazineVisibility? = null
    var magazineBellNotificationsEnabled: Boolean = false
    var canAddToFlipboard: Boolean = true
    var canShare: Boolean = true
    var isMember: Boolean = false
    var joinTarget: String? = null
    var reason: String? = null
    var reasonSimple: String? = null
    var sponsoredAuthor: String? = null
    var adhints: List<AdHint>? = null
    var sourceURL: String? = null
    var videoIcon: Boolean = false
    /** How the feed's cards are drawn (for example without brackets around headers). */
    var nglFeedConfig: NglFeedConfig? = null
    var noContentDisplayStyle: String? = null
    var todayFeed: String? = null
    var boardId: String? = null
    var subsections: List<TopicInfo>? = null
    var dynamicFeed: Boolean = false
    /** Where the user reports this feed; null when the server offers no report page. */
    var feedbackURL: String? = null
    /** The server lets the user flag this feed. */
    var reportable: Boolean = false
    /** A feed the user can only read: no profile, block or report entries. */
    var readOnly: Boolean = false
    /** The feed's topics cannot be customized. */
    var customizationDisabled: Boolean = false
    /** A feed made to show one item. */
    var singleItem: Boolean = false
    /** The profile the feed shows: for a profile, its own page on its service. */
    var profileSectionLink: FeedSectionLink? = null

    @SerializedName("private")
    var _private: Boolean = false

    /** A magazine's contributors, one commentary entry each. */
    var commentaries: List<Commentary>? = null

    /** One ad placement of the section: its type (e.g. "dfp"), ad unit and targeting values. */
    class AdHint {
        var type: String? = null
        var unit: String? = null
        var kvs: Map<String, Any?>? = null
    }
}
