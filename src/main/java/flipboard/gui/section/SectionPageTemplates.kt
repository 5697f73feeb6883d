package flipboard.gui.section

import flipboard.model.SectionPageTemplate

/** Page templates the app builds itself rather than receiving from the server. */
object SectionPageTemplates {

    /** One area filling the whole page, for a discovery carousel shown on a page of its own. */
    private val discoveryCarousel: SectionPageTemplate by lazy {
        SectionPageTemplate().apply {
            name = "discovery_carousel"
            areas = listOf(SectionPageTemplate.Area().apply {
                width = 1f
                height = 1f
            })
        }
    }

    /** Always the same instance, so a page can be matched against it. */
    @JvmStatic
    fun discoveryCarouselTemplate(): SectionPageTemplate = discoveryCarousel
}
