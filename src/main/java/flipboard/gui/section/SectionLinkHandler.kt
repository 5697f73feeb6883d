package flipboard.gui.section

import android.content.Context
import android.content.Intent
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.SectionActivity
import flipboard.model.FeedItem
import flipboard.model.SearchResultItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Opens a section named by a link, an id or a section object. */
object SectionLinkHandler {

    /** A section to open, with its title and type when known. */
    class Target(val sectionId: String, val title: String?, val feedType: String? = null) {
        /**
         * Opens the section's screen and records where it was opened from: navFrom, the section
         * the user was in, the layout of the tapped item and the usage filter, when given.
         */
        fun navigate(
            context: Context,
            navFrom: String,
            referringSectionId: String? = null,
            layout: String? = null,
            usageFilter: UsageEvent.Filter? = null,
            extras: Intent.() -> Unit = {},
        ) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.referring_section_id, referringSectionId)
                .set(UsageEvent.CommonEventData.display_style, layout)
                .set(UsageEvent.CommonEventData.filter, usageFilter)
                .submit()
            val intent = Intent(context, SectionActivity::class.java)
                .putExtra(SectionActivity.EXTRA_SECTION_ID, sectionId)
                .putExtra(SectionActivity.EXTRA_FEED_TYPE, feedType)
                .putExtra(SectionActivity.EXTRA_TITLE, title)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.extras()
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun fromLink(link: ValidSectionLink): Target = Target(link.remoteId, link.title, link.feedType)

    @JvmStatic
    fun fromId(sectionId: String): Target = Target(sectionId, null)

    @JvmStatic
    fun fromItem(item: SearchResultItem): Target = Target(item.remoteid.toString(), item.title, item.feedType)

    @JvmStatic
    fun forSection(section: Section): Target = Target(section.sectionId, section.title, section.feedType)

    /**
     * Makes the synthetic section [remoteId] known to the user's sections, so a lookup by id
     * finds it; an existing one is kept.
     */
    fun registerSyntheticSection(remoteId: String, feedType: String?, title: String, imageUrl: String?) {
        FlipboardManager.instance.user.findOrCreateSection(remoteId, feedType, title, null, imageUrl, true)
    }

    /**
     * A section made here from saved content (a synthetic section): it holds [items], with
     * [sidebar] beside them, and is never fetched from the server.
     */
    fun create(remoteId: String, feedType: String?, title: String, sidebar: List<FeedItem>?, items: List<FeedItem>): Target {
        val section = requireNotNull(FlipboardManager.instance.user.findOrCreateSection(remoteId, feedType, title, null, null, true))
        section.items = items
        sidebar?.forEach { section.addSidebarItem(it) }
        section.endUpdate()
        return forSection(section)
    }
}
