package flipboard.gui.section

import flipboard.model.FeedItem

/** What a comment, flip-with-comment or like-with-comment action works on. */
sealed class CommentInfo {
    /**
     * The item, with an optional label for the composer, the comment to reply to and a usage tag.
     */
    class Details(
        val item: FeedItem,
        val label: String? = null,
        val commentId: String? = null,
        val tag: String? = null,
    ) : CommentInfo()
}
