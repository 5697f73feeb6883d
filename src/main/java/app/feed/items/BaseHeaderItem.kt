package app.feed.items

/**
 * An item that also carries the URL from which it comes.
 */
sealed class BaseHeaderItem<T>(
    type: String,
    core: ItemCore<T>,
    /**
     * The URL from which this item comes.
     */
    val sourceUrl: String
) : BaseItem<T>(type, core) {
    override val url: String? get() = sourceUrl
}
