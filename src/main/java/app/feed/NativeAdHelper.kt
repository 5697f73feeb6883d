package app.feed

import flipboard.model.FeedSection.AdHint

object NativeAdHelper {
    /** The section's DFP ad placement: the first of its ad hints whose type is "dfp". */
    @JvmStatic
    fun findDfpUnit(adHints: List<AdHint>): AdHint? = adHints.firstOrNull { it.type == "dfp" }
}
