package flipboard.model

/**
 * The ad server's answer to a query, click, impression or metric: whether it worked and the
 * ads it chose.
 */
class FlintObject {
    var success: Boolean = false
    var ads: List<Ad> = emptyList()
}
