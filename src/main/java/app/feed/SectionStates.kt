package app.feed

import flipboard.gui.section.SectionViewUsageTracker
import flipboard.service.Section

/**
 * What a screen remembers about the sections it has shown, kept while the screen lives: the
 * usage tracker per section, the sections opened from it, the item each feed was scrolled to,
 * and whether its preselected item has been opened. A carousel's state ([CarouselState]) is one.
 */
interface SectionStates {
    val navFrom: String
    val usageTrackers: MutableMap<Section, SectionViewUsageTracker?>
    val openedSections: MutableMap<Section, Boolean?>

    /** Id of the item each section's feed was scrolled to. */
    val savedPositions: MutableMap<Section, String?>

    var preselectedItemOpened: Boolean
}

/** A screen's section state, starting empty. */
fun SectionStates(navFrom: String): SectionStates = object : SectionStates {
    override val navFrom = navFrom
    override val usageTrackers: MutableMap<Section, SectionViewUsageTracker?> = mutableMapOf()
    override val openedSections: MutableMap<Section, Boolean?> = mutableMapOf()
    override val savedPositions: MutableMap<Section, String?> = mutableMapOf()
    override var preselectedItemOpened = false
}
