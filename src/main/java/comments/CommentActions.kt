package comments

import app.commentary.CommentaryComposeBottomSheet
import app.commentary.CommentarySection
import app.commentary.toCommentItem
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * The card's social actions: each opens the comment sheet on the item, showing its comment
 * thread, its likes or its flips. Items without social activity open nothing.
 */
object CommentActions {

    /**
     * Opens the item's comment thread, where the user reads and posts comments. The label and
     * commentId of a reply are not carried: the sheet starts a reply from the thread itself.
     */
    fun comment(
        activity: FlipboardActivity,
        section: Section,
        item: FeedItem,
        eventSource: String,
        label: String?,
        commentId: String?,
        tag: String?,
        filter: UsageEvent.Filter?,
    ) {
        show(activity, section, item, eventSource, tag, filter, CommentarySection.COMMENTS)
    }

    /** Opens the list of the people who flipped the item. */
    fun flip(
        activity: FlipboardActivity,
        section: Section,
        item: FeedItem,
        eventSource: String,
        tag: String?,
        filter: UsageEvent.Filter?,
    ) {
        show(activity, section, item, eventSource, tag, filter, CommentarySection.FLIPS)
    }

    /** Opens the list of the people who liked the item. */
    fun like(
        activity: FlipboardActivity,
        section: Section,
        item: FeedItem,
        eventSource: String,
        tag: String?,
        filter: UsageEvent.Filter?,
    ) {
        show(activity, section, item, eventSource, tag, filter, CommentarySection.LIKES)
    }

    private fun show(
        activity: FlipboardActivity,
        section: Section,
        item: FeedItem,
        eventSource: String,
        tag: String?,
        filter: UsageEvent.Filter?,
        type: CommentarySection,
    ) {
        item.toCommentItem(section, tag ?: eventSource, filter)?.let { commentItem ->
            CommentaryComposeBottomSheet.newInstance(commentItem, false, tag ?: eventSource, type)
                .show(activity.supportFragmentManager, "commentary")
        }
    }
}
