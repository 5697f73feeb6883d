package flipboard.activities

import android.os.Bundle
import app.feed.SectionStates
import app.feed.items2.SectionFeedView
import flipboard.service.FlipboardManager

/**
 * Shows one section, named by its id in [EXTRA_SECTION_ID], as its card feed: the header bar with
 * the section's actions above the cards, which load and refresh through the feed updater.
 */
class SectionActivity : FlipboardActivity() {

    private var feed: SectionFeedView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sectionId = intent.getStringExtra(EXTRA_SECTION_ID)
        val user = FlipboardManager.instance.user
        val section = sectionId?.let { user.findSection(it) ?: user.findOrCreateSection(it, intent.getStringExtra(EXTRA_FEED_TYPE), intent.getStringExtra(EXTRA_TITLE), null, null, true) }
        if (section == null) {
            finish()
            return
        }
        title = section.title ?: sectionId
        val navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: "section"

        val feed = SectionFeedView(this, SectionStates(navFrom), section, navFrom, true, FlipboardManager.instance.isTablet)
        this.feed = feed
        setContentView(feed.getContentView())
        feed.onCreate(savedInstanceState)
        feed.onActivated()
        feed.onVisibilityChanged(true, false)
    }

    override fun onDestroy() {
        feed?.onDestroy()
        feed = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SECTION_ID = "extra_section_id"
        /** The type and title of a section not yet known, as the link that opens it gives them. */
        const val EXTRA_FEED_TYPE = "extra_feed_type"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_NAV_FROM = "flipboard_nav_from"
    }
}
