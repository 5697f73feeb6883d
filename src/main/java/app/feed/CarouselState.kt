package app.feed

import flipboard.gui.section.SectionViewUsageTracker
import flipboard.service.Section

/**
 * Per-section state of a carousel of section pages, kept while the carousel's screen lives: the
 * usage tracker of each section's view, whether each section was opened, the item each section's
 * list was scrolled to, and whether the preselected item was opened. [carouselKey] names the
 * carousel. It is the carousel's [SectionStates], under the carousel's own names.
 */
interface CarouselState : SectionStates {
    val carouselKey: String
    val sectionViews: MutableMap<Section, SectionViewUsageTracker?>
    var loading: Boolean
    var sectionFlags: MutableMap<Section, Boolean?>
    var sectionTitles: MutableMap<Section, String?>

    override val navFrom: String get() = carouselKey
    override val usageTrackers: MutableMap<Section, SectionViewUsageTracker?> get() = sectionViews
    override val openedSections: MutableMap<Section, Boolean?> get() = sectionFlags
    override val savedPositions: MutableMap<Section, String?> get() = sectionTitles
    override var preselectedItemOpened: Boolean
        get() = loading
        set(value) { loading = value }
}
