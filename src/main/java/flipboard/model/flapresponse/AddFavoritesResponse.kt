package flipboard.model.flapresponse

/**
 * Outcome of adding favorites; on failure it may carry the current list and tells whether the
 * home limit was reached.
 */
class AddFavoritesResponse : FlipboardBaseResponse() {
    var maxReached: Boolean = false
    var favorites: FavoritesResponse? = null
}
