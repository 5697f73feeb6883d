package flipboard.gui.section

import android.content.Context
import android.content.Intent
import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.SectionActivity
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Opens a section named by a link, an id or a section object. */
object SectionLinkHandler {

    /** A section to open, with its title when known. */
    class Target(val sectionId: String, val title: String?) {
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
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    @JvmStatic
    fun fromLink(link: ValidSectionLink): Target = Target(link.remoteId, link.title)

    @JvmStatic
    fun fromId(sectionId: String): Target = Target(sectionId, null)

    @JvmStatic
    fun forSection(section: Section): Target = Target(section.sectionId, section.title)
}
