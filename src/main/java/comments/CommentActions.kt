package comments

import androidx.fragment.app.DialogFragment
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.feed.SocialHelper
import app.rx.ActionCallback
import dialogs.DialogActionListener
import dialogs.EditTextDialogFragment
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R

/** Comments on feed items, and the like and flip that can carry one. */
object CommentActions {

    /**
     * Asks for the comment's text and posts it on the item, as a reply to commentId when given.
     * The label, when given, is shown as the composer's hint.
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
        onPosted: (() -> Unit)? = null,
    ) {
        val oid = item.socialActivityId ?: return
        val dialog = EditTextDialogFragment()
        dialog.setTitle(R.string.item_action_comment)
        dialog.setHint(label)
        dialog.setPositiveButton(R.string.comment_post_button)
        dialog.setNegativeButton(R.string.cancel)
        dialog.setListener(object : DialogActionListener() {
            override fun onPositive(dialog: DialogFragment) {
                val text = (dialog as EditTextDialogFragment).editText?.text?.toString()?.trim().orEmpty()
                dialog.dismiss()
                if (text.isEmpty()) return
                FlipboardManager.instance.flap.api.replyToComment(oid, text, emptyList(), commentId, false)
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .doOnNext {
                        UsageEvent.create(UsageEvent.EventAction.comment, UsageEvent.EventCategory.item)
                            .set(UsageEvent.CommonEventData.item_id, item.id)
                            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                            .set(UsageEvent.CommonEventData.nav_from, tag ?: eventSource)
                            .set(UsageEvent.CommonEventData.filter, filter)
                            .submit()
                        onPosted?.invoke()
                    }
                    .doOnError { activity.messageBar.showError(activity.getString(R.string.generic_error_message)) }
                    .subscribe(ActionCallback())
            }
        })
        dialog.show(activity, "comment")
    }

    /** Passes the item on with a few words of the user's own (the share sheet with a comment). */
    fun flip(
        activity: FlipboardActivity,
        section: Section,
        item: FeedItem,
        eventSource: String,
        tag: String?,
        filter: UsageEvent.Filter?,
    ) {
        SocialHelper.shareItem(activity, item, section, tag ?: eventSource, filter, -1, true, false)
    }

    /** Likes the item once its comment is posted. */
    fun like(
        activity: FlipboardActivity,
        section: Section,
        item: FeedItem,
        eventSource: String,
        tag: String?,
        filter: UsageEvent.Filter?,
    ) {
        val oid = item.socialActivityId ?: return
        comment(activity, section, item, eventSource, null, null, tag, filter) {
            FlipboardManager.instance.flap.api.like(oid)
                .subscribeOnIo()
                .subscribe(ActionCallback())
        }
    }
}
