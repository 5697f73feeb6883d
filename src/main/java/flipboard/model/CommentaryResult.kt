package flipboard.model

/**
 * Social data (comments, likes, follower counts) for a list of items or sections; each entry's
 * id is the social id it belongs to.
 */
class CommentaryResult<T> {
    var items: List<T> = emptyList()
}
