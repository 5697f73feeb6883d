package app.feed

import flipboard.gui.section.SectionViewUsageTracker
import flipboard.service.Section

/**
 * What a screen remembers about the sections it has shown, kept while the screen lives: the
 * usage tracker per section, the sections opened from it, the item each feed was scrolled to,
 * and whether its preselected item has been opened.
 */
class SectionStates(val navFrom: String) {
    val usageTrackers: MutableMap<Section, SectionViewUsageTracker> = mutableMapOf()
    val openedSections: MutableMap<Section, Boolean> = mutableMapOf()

    /** Id of the item each section's feed was scrolled to. */
    val savedPositions: MutableMap<Section, String?> = mutableMapOf()

    var preselectedItemOpened = false
}
