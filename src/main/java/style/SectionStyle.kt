package style

import com.flipboard.data.models.ValidSectionLink

/** How a section's parts are shown. */
object SectionStyle {

    /** Turns a subsection link into the title shown for it (e.g. with a "#" before a topic). */
    fun interface TitleFormatter {
        fun format(link: ValidSectionLink): CharSequence
    }
}
