package util

import flipboard.gui.section.SectionViewUsageTracker
import flipboard.service.Section

/**
 * Per-section state a screen keeps while it lists sections, held where it outlives the screen's
 * re-creation. The maps are shared: callers read and change them in place.
 */
interface SectionListState {
    /** The title each section is shown under. */
    fun getSectionTitles(): MutableMap<Section, String>

    /** A flag per section (set once the section has been marked on this screen). */
    fun getSectionFlags(): MutableMap<Section, Boolean>

    /** The usage tracker of each section viewed from this screen. */
    fun getSectionViews(): MutableMap<Section, SectionViewUsageTracker>
}
