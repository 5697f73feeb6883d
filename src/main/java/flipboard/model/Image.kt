package flipboard.model

/**
 * An image as the server sends it: URLs for several sizes, the original size in pixels and a
 * comma-separated hint string ("domcolor-<hex>-<hex>", "focus-<x>-<y>", "nocrop", "still",
 * "graphic", "fullbleed", ...).
 */
class Image() {
    var originalURL: String? = null
    var smallURL: String? = null
    var mediumURL: String? = null
    var largeURL: String? = null
    var xlargeURL: String? = null
    var original_width: Int = 0
    var original_height: Int = 0
    var original_hints: String? = null
    var attribution: String? = null
    var canSaveImage: Boolean = true

    /** A single URL used for every size. */
    constructor(imageURL: String?) : this() {
        smallURL = imageURL
        mediumURL = imageURL
        largeURL = imageURL
    }

    val isStill: Boolean
        get() = hasHint("still")

    /** Photos may fill the screen; graphics, tiny pictures and images marked "nocrop" may not. */
    fun canShowFullBleed(): Boolean = !hasHint("graphic") && !hasHint("tiny") && !hasHint("nocrop")

    private fun hasHint(hint: String): Boolean =
        original_hints?.split(',')?.any { it.trim() == hint } ?: false

    fun getLargestAvailableUrl(): String? = xlargeURL ?: largeURL ?: mediumURL ?: smallURL ?: originalURL

    fun getSmallestAvailableUrl(): String? = smallURL ?: mediumURL ?: largeURL ?: xlargeURL ?: originalURL
}
