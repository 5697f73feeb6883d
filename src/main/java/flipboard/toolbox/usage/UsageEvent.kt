package flipboard.toolbox.usage

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * One analytics event: what happened ([event_action]) in which part of the app
 * ([event_category]), with named values set through [set]. [submit] stamps the app-wide values
 * (version, user, session...) from the installed [UsageManager] and hands the event to it; the
 * manager batches and uploads. Events are pooled: after the manager calls [recycle] an event
 * must not be used again.
 */
class UsageEvent private constructor() {

    @JvmField
    var event_category: EventCategory? = null

    @JvmField
    var event_action: EventAction? = null

    /** When the event was created, in milliseconds since the epoch. */
    @JvmField
    var time: Long = 0

    @JvmField
    var utc_offset: Int? = null

    @JvmField
    var prod_type: ProductType? = null

    @JvmField
    var app_version: String? = null

    @JvmField
    var user_id: Long? = null

    @JvmField
    var udid: String? = null

    @JvmField
    var session_id: String? = null

    @JvmField
    var app_mode: String? = null

    @JvmField
    var variant: String? = null

    @JvmField
    var activated_version: String? = null

    @JvmField
    var experiments: String? = null

    @JvmField
    var referring_campaign: String? = null

    @JvmField
    var content_guide_edition: String? = null

    @JvmField
    var dark_mode: Boolean? = null

    @JvmField
    var network: String? = null

    @JvmField
    var network_operator: String? = null

    @JvmField
    var from_briefing: Boolean? = null

    /** The values set with [set], by [CommonEventData] name. */
    private val properties: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * Sets [key] to [value] and returns this event, so calls can be chained. Numbers, booleans and
     * strings are kept as they are, enum constants as their name and anything else as its string
     * form; null removes the key.
     */
    operator fun set(key: CommonEventData, value: Any?): UsageEvent {
        when (value) {
            null -> properties.remove(key.name)
            is Number, is Boolean, is String -> properties[key.name] = value
            is Enum<*> -> properties[key.name] = value.name
            else -> properties[key.name] = value.toString()
        }
        return this
    }

    fun submit() = submit(false)

    /**
     * Hands the event to the installed manager; with [sendFirebase] it is also mirrored to the
     * manager's Firebase closure. Until a manager that can upload is installed, events wait (at
     * most [MAX_PENDING], the oldest dropped first).
     */
    fun submit(sendFirebase: Boolean) {
        val manager = readyManager()
        if (manager == null) {
            synchronized(pending) {
                if (pending.size >= MAX_PENDING) pending.removeAt(0)
                pending.add(this to sendFirebase)
            }
            return
        }
        flushPending(manager)
        send(manager, sendFirebase)
    }

    private fun send(manager: UsageManager, sendFirebase: Boolean) {
        utc_offset = manager.utcOffsetMinutes
        prod_type = manager.productType
        app_version = manager.version
        user_id = manager.userId
        udid = manager.udid
        session_id = manager.sessionId
        app_mode = manager.appMode
        variant = manager.variant
        activated_version = manager.activatedVersion
        experiments = manager.runningExperiments
        referring_campaign = manager.referringCampaign
        content_guide_edition = manager.contentGuideEdition
        dark_mode = manager.isInDarkTheme
        network = manager.network
        network_operator = manager.networkOperatorName
        from_briefing = manager.fromBriefing
        manager.submit(this, sendFirebase)
    }

    private fun clear() {
        event_category = null
        event_action = null
        time = 0
        utc_offset = null
        prod_type = null
        app_version = null
        user_id = null
        udid = null
        session_id = null
        app_mode = null
        variant = null
        activated_version = null
        experiments = null
        referring_campaign = null
        content_guide_edition = null
        dark_mode = null
        network = null
        network_operator = null
        from_briefing = null
        properties.clear()
    }

    override fun toString(): String = "$event_category/$event_action $properties"

    enum class EventAction {
        accept_contributor_invite, associate_board, click, comment, create, display, edit, enter, exit, favorite, flip,
        flip_compose, leave_group, receive_contributor_invite, save_image, show_hidden_comment, social_card_view,
        refresh, search, social_flips, social_likes, subscribe, swipe, tap_action, tap_create, toggle_off, toggle_on,
        unfavorite, unsubscribe, viewed, login
    }

    enum class EventCategory {
        alert, branch_firstlaunch, firstlaunch, general, item, magazine, push_message, search, section, social, user_comm
    }

    /** The keys an event's values are set under. */
    enum class CommonEventData {
        accept, ad_id, ad_position, ad_type, description_length, display_style, drift, error, filter, item_id, item_type, magazine_category, magazine_id,
        magazine_name, magazine_type, method, nav_from, num_categories, number_items, page_num, partner_id, placement_index, promoted,
        reached_end, refer_url, referring_section_id, search_term, section_id, success, tap_count, target_id, time_spent, type, url
    }

    enum class EventDataType {
        add_to_home, category_selector, clear_view_history, clear_view_history_confirmed, connect,
        create_account, delete, dialog, direct_response, edit_privacy, edit_title_description, empty_token,
        home_tab, ngl_opt_in_settings, no_network, notification_settings, paywall_indicator, private_mag,
        public_mag, remove_from_home, tooltip
    }

    enum class EventDataMethod {
        with_caption, without_caption
    }

    enum class MethodEventData {
        anonymous_user, cover, existing_user, favorites_full, group_magazine_invite_accept, home_carousel,
        magazine_view, new_user, overflow_menu, personalize, unknown
    }

    enum class ItemType {
        history_profile_tab_tooltip, history_tooltip, like_feedback_snackbar, toxic_warning_dialog
    }

    enum class DisplayStyle {
        snackbar
    }

    enum class TargetId {
        accept
    }

    /** How playback of a video started. */
    enum class PlaybackStartMethodData {
        auto_next_countdown, auto_next_manual, manual_next, manual_previous
    }

    /** The list a feed was narrowed to when an event happened. */
    enum class Filter {
        search_history
    }

    /** The kind of device the app runs on, sent with every event. */
    enum class ProductType {
        phone, tablet, tv
    }

    companion object {
        private const val MAX_POOL = 50
        private const val MAX_PENDING = 500

        private val pool = ArrayList<UsageEvent>()
        private val pending = ArrayList<Pair<UsageEvent, Boolean>>()

        /** The manager that submitted events go to; set once when the app starts. */
        @JvmStatic
        @Volatile
        var manager: UsageManager? = null

        @JvmStatic
        fun create(action: EventAction, category: EventCategory): UsageEvent {
            val event = synchronized(pool) { pool.removeLastOrNull() } ?: UsageEvent()
            event.event_action = action
            event.event_category = category
            event.time = System.currentTimeMillis()
            return event
        }

        /** Returns sent (or cached) events to the pool. */
        @JvmStatic
        fun recycle(events: List<UsageEvent>) {
            synchronized(pool) {
                for (event in events) {
                    if (pool.size >= MAX_POOL) break
                    if (pool.none { it === event }) {
                        event.clear()
                        pool.add(event)
                    }
                }
            }
        }

        /** The manager, when there is one and its upload URL is a valid http(s) URL. */
        private fun readyManager(): UsageManager? {
            val current = manager ?: return null
            val url = try {
                current.usageUrl
            } catch (e: NotImplementedError) {
                return null
            }
            return if (url.toHttpUrlOrNull() != null) current else null
        }

        private fun flushPending(manager: UsageManager) {
            val waiting = synchronized(pending) {
                if (pending.isEmpty()) return
                pending.toList().also { pending.clear() }
            }
            for ((event, sendFirebase) in waiting) {
                event.send(manager, sendFirebase)
            }
        }
    }
}
