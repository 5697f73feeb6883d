package app.commentary

import app.feed.items.Mention

internal class MentionClick(
    private val sheet: CommentaryComposeBottomSheet,
    private val item: CommentItem,
) : (Mention) -> Unit {

    override fun invoke(mention: Mention) {
        onMentionClick(mention)
    }

    /**
     * The context item's mention links are read at click time, not when the handler is built.
     */
    fun onMentionClick(mention: Mention) {
        CommentaryComposeBottomSheet.applyMentionSelection(
            sheet = sheet,
            mention = mention,
            sectionLinks = item.contextItem.mentions,
        )
    }
}
