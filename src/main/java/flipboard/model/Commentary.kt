package flipboard.model

/**
 * One social entry on an item or a magazine (comment, like, share, contributor), as the server
 * sends it.
 */
class Commentary {
    var id: String? = null
    var type: String? = null
    var userid: String? = null
    var authorDisplayName: String? = null
    var authorUsername: String? = null
    var authorImage: Image? = null
    var text: String? = null
    var dateCreated: Long = 0
    var sectionLinks: List<FeedSectionLink>? = null
    var profileMetrics: List<Metric>? = null
}
