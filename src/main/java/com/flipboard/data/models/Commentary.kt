package com.flipboard.data.models

/**
 * One comment, like or flip on an item. Replies hang under their comment; once a thread is
 * flattened, [parentId] links each reply to its comment.
 */
class Commentary(
    val flapAssetId: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val date: Long? = null,
    val authorProfileUrl: String? = null,
    val authorName: String? = null,
    val authorPhotoUrl: String? = null,
    val authorImage: ValidImage? = null,
    val likeCount: Int? = null,
    val replies: List<Commentary>? = null,
    val body: String? = null,
    val links: List<ValidSectionLink>? = null,
    val relativeTime: String? = null,
    val liked: Boolean? = null,
    val banned: Boolean? = null,
    val authorId: String? = null
) {
    var parentId: String? = null

    /** True when the signed-in user (the one [signedInUserId] names when this is made) wrote this comment. */
    var isOwn: Boolean = authorId != null && authorId == signedInUserId()

    val id: String?
        get() = flapAssetId

    val commentId: String?
        get() = flapAssetId

    val isReply: Boolean
        get() = parentId != null

    val isHidden: Boolean?
        get() = banned

    private val featuredLink: ValidSectionLink?
        get() = links?.firstOrNull { it.featured == true }

    /** For a flip: the magazine the item was flipped into. */
    val sectionTitle: String?
        get() = featuredLink?.title

    val sectionId: String?
        get() = featuredLink?.remoteId

    /** The web link of a flip, or the link of its first section. */
    val link: String?
        get() = featuredLink?.url ?: links?.firstOrNull()?.url

    companion object {
        /** The id of the signed-in user, or null; the app's graph points it at its user. */
        @JvmStatic
        var signedInUserId: () -> String? = { null }

        /**
         * Orders a flat list so that each comment is followed by its replies (in their original
         * order, recursively). Replies whose parent is not in the list keep their place at the end.
         */
        @JvmStatic
        fun arrange(comments: List<Commentary>): List<Commentary> {
            val byParent = comments.filter { it.parentId != null }.groupBy { it.parentId }
            val ids = comments.mapNotNull { it.id }.toSet()
            val result = ArrayList<Commentary>(comments.size)
            val added = HashSet<Commentary>()
            fun add(comment: Commentary) {
                if (!added.add(comment)) return
                result.add(comment)
                comment.id?.let { id -> byParent[id]?.forEach { add(it) } }
            }
            comments.filter { it.parentId == null }.forEach { add(it) }
            comments.filter { it.parentId != null && it.parentId !in ids }.forEach { add(it) }
            comments.forEach { add(it) }
            return result
        }
    }
}
