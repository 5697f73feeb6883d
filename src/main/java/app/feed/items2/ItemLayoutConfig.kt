/*
 * Sealed base for layout variants, pairing a view type with title, author and metric visibility
 * flags.
 */
package app.feed.items2

sealed class ItemLayoutConfig(val type: ViewType, private val showTitle: Boolean, private val showAuthor: Boolean, private val showMetric: Boolean) {
    val isShowMetric get() = showMetric
    val isShowAuthor get() = showAuthor
    val isShowTitle get() = showTitle

}
