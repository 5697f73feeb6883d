/*
 * Holds the screen state for the home view-history carousel under the key "home_carousel":
 * per-section usage trackers, flags and titles in mutable maps, plus a loading flag.
 */
package viewhistory

import app.feed.CarouselState
import flipboard.activities.BaseState
import flipboard.gui.section.SectionViewUsageTracker
import flipboard.service.Section

class HomeCarouselState : BaseState(), CarouselState {
    override val carouselKey = "home_carousel"
    override val sectionViews = mutableMapOf<Section, SectionViewUsageTracker?>()
    override var loading = false
    override var sectionFlags = mutableMapOf<Section, Boolean?>()
    override var sectionTitles = mutableMapOf<Section, String?>()
}
