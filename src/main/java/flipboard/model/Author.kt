package flipboard.model

/**
 * The person behind a magazine or a post.
 */
class Author {
    var userid: String? = null
    var authorDisplayName: String? = null
    var authorUsername: String? = null
    var authorImage: Image = Image()
}
