package app.feed

import flipboard.gui.section.SectionViewUsageTracker
import flipboard.service.Section

/**
 * Per-section state of a carousel of section pages, kept while the carousel's screen lives: the
 * usage tracker of each section's view, a flag and a title per section, and whether the carousel
 * is loading. [carouselKey] names the carousel.
 */
interface CarouselState {
    val carouselKey: String
    val sectionViews: MutableMap<Section, SectionViewUsageTracker?>
    var loading: Boolean
    var sectionFlags: MutableMap<Section, Boolean?>
    var sectionTitles: MutableMap<Section, String?>
}
