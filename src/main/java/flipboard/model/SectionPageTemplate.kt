package flipboard.model

/**
 * A page layout: the areas items are placed in, as fractions of the page, with separate
 * positions for portrait and landscape.
 */
class SectionPageTemplate {
    var name: String? = null
    var areas: List<Area> = emptyList()
    var landscapeAreas: List<Area>? = null

    /** The areas for an orientation; a template without landscape areas uses the portrait ones. */
    fun getAreas(portrait: Boolean): List<Area> = if (portrait) areas else landscapeAreas ?: areas

    class Area {
        var x: Float = 0f
        var y: Float = 0f
        var width: Float = 0f
        var height: Float = 0f
        var landscapeX: Float? = null
        var landscapeY: Float? = null
        var landscapeWidth: Float? = null
        var landscapeHeight: Float? = null

        fun getX(portrait: Boolean): Float = if (portrait) x else landscapeX ?: x
        fun getY(portrait: Boolean): Float = if (portrait) y else landscapeY ?: y
        fun getWidth(portrait: Boolean): Float = if (portrait) width else landscapeWidth ?: width
        fun getHeight(portrait: Boolean): Float = if (portrait) height else landscapeHeight ?: height
    }
}
