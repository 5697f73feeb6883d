package app.feed

/**
 * Process-wide flags about how the current screen flow was entered.
 */
object AppFlags {

    /** Set while the topic picker runs from the home carousel rather than from first launch. */
    @Volatile
    private var fromHomeCarousel = false

    fun isFromHomeCarousel(): Boolean = fromHomeCarousel

    fun setFromHomeCarousel(value: Boolean) {
        fromHomeCarousel = value
    }
}
