package flipboard.model

/**
 * The app's remote configuration (config.json). Every value has a default, used when the file
 * leaves it out.
 */
class ConfigSetting {
    var appMinimumVersion: String? = null
    var appLatestVersion: String? = null
    var appDownloadURL: String? = null
    var appRatingURL: String? = null
    var maxUpdateAlerts: Int = 0
    var minLaunchesToDisplayUpdate: Int = 0
    var maxTimesToDisplayRateMe: Int = 0
    var minLaunchesToDisplayRateMe: Int = 0

    /** Times are in seconds. */
    var minTimeToDisplayRateMe: Long = 0
    var minTimeToDisplayRateMeAfterRateLater: Long = 0
    var useGsonJsonReader: Boolean = false

    /** Items asked for by a feed refresh and by each load-more. */
    var feedFetchInitialItemCount: Int = 30
    var playerAutoPlayCountDownSeconds: Int = 5
    var feedFetchLoadMoreItemCount: Int = 30

    /** Also report feed update failures that only a network error caused. */
    var logUpdateFeedFailuresCausedByNetworkErrors: Boolean = false
    var imageMaxFullBleedRatioDifference: Float = 0f
    var photoSaveDomainBlacklist: List<String> = emptyList()
    var imageAttributionDomainBlacklist: List<String> = emptyList()
    var allowedVideoFileExtensions: List<String> = emptyList()
    var allowedVideoMimeTypes: List<String> = emptyList()
    var disableUserCommsApi: Boolean = false
    var communityGuidelinesURLString: String? = null
    var copyrightUrl: String? = null
    var trademarkUrl: String? = null
    var similarArticleDelaySeconds: Long = -1
    var undoScrollToTopThreshold: Int = 0
    var forYouSearchTopicDisplayCount: Int = 0
    var forYouSearchMagazineDisplayCount: Int = 0
    /** Search results get a stories tab. */
    var enableStorySearch: Boolean = false

    /** Sections offer an invite link (topic and magazine headers). */
    var enableSectionInvites: Boolean = false

    /** The home screen points new users at the search for more topics, once. */
    var enableSearchMoreTopics: Boolean = false
    /** The privacy policy's revision; a higher one than the user last saw is announced once. */
    var privacyPolicyVersion: Int = 0
    var privacyPolicyURLString: String? = null
    var trendingSearchSuggestions: List<String> = emptyList()
    var maxStateRestoreAgeSeconds: Long = 0
    var enableVenetiaNotes: Boolean = false
    var enableSamsungSso: Boolean = false
    /** Comma-separated Facebook read permissions asked for at sign-in. */
    var facebookSingleSignOnReadPermissions: String = "public_profile,email"
    var disableConsentCCPA: Boolean = false
    var disableConsentGDPR: Boolean = false
    var enableNewConsentUi: Boolean = false

    /** Whether the FTV video cookies are fetched (FtvVideoRouter). */
    var enableFtvCookies: Boolean = false

    /** The YouTube player: 1 the YouTube app, 2 the in-app player, anything else the web view. */
    var youtubeScheme: Int = 0

    /** The image disk cache size in megabytes (never less than 32). */
    var imageCacheSizeMegabytes: Int = 32

    /** Ids of the users whose received ads are recorded in the crash reports, for debugging. */
    var debugUsers: List<String> = emptyList()
    var pushNotificationSettingsGrouped: PushNotificationSettingsGrouped? = null

    /** Push notification setting keys, listed under the title of the group they belong to. */
    class PushNotificationSettingsGrouped {
        var groups: Map<String, List<String>> = emptyMap()

        fun getSettingsForGroup(groupTitle: String): List<String>? = groups[groupTitle]
    }
}
