/*
 * Holds the R.drawable ids as JVM fields of one object, so Kotlin and Java read the same
 * constants. Each value is an id to load through Resources or a view, not a drawable. The fields
 * mix upper-case and lower-case names.
 */
package res

/**
 * Drawable resource ids, by the names the code uses.
 * Java callers read the same fields as statics.
 */
object DrawableRes {
    @JvmField val HIGH_CONTENT_QUALITY_ICON = R.drawable.high_content_quality_icon
    @JvmField val ICON_ADD = R.drawable.icon_add
    @JvmField val ICON_COMMENT = R.drawable.icon_comment
    @JvmField val ICON_LIKE = R.drawable.icon_like
    @JvmField val ICON_TWEET = R.drawable.icon_tweet
    @JvmField val PAYWALL_ICON = R.drawable.paywall_icon
    @JvmField val ic_notification = R.drawable.ic_notification
    @JvmField val ic_share = R.drawable.ic_share
    /**
     * These two fields use camel case, while the drawable ids they hold use underscores.
     */
    @JvmField val joinBackground = R.drawable.join_background
    @JvmField val joinedBackground = R.drawable.joined_background
    @JvmField val image_placeholder = R.drawable.image_placeholder
    @JvmField val more_toggle_icon_collapsed = R.drawable.more_toggle_icon_collapsed
    @JvmField val more_toggle_icon_expanded = R.drawable.more_toggle_icon_expanded
    @JvmField val onboarding_share_interests = R.drawable.onboarding_share_interests
    @JvmField val onboarding_tune_personalization = R.drawable.onboarding_tune_personalization
    /**
     * The last four ids are the video control icons: play, replay, and entering and leaving full
     * screen.
     */
    @JvmField val ic_play = R.drawable.ic_play
    @JvmField val ic_replay = R.drawable.ic_replay
    @JvmField val ic_fullscreen_enter = R.drawable.ic_fullscreen_enter
    @JvmField val ic_fullscreen_exit = R.drawable.ic_fullscreen_exit
}
