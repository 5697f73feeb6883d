package flipboard.gui.section

import app.feed.isImageSaveAllowed
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.BaseActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import res.R
import util.ActionResult

/** Builds and shows the option lists of a feed item. */
object ItemMenuHelper {

    /** One row of an option list: its title and what picking it does. */
    class ActionItem(val title: String, val onClick: (ActionResult) -> Unit)

    /**
     * The item's own options: like (when the card does not show its own like button), comment,
     * share, save its image (where allowed), pin (in the user's own magazines), mute its source or
     * author, and report.
     */
    fun itemActions(
        request: ActionRequest,
        item: FeedItem,
        section: Section,
        showLikeAction: Boolean,
    ): List<ActionItem> {
        val activity = request.activity
        val actions = mutableListOf<ActionItem>()
        if (showLikeAction) {
            actions += ActionItem(activity.getString(R.string.item_action_like)) {
                app.feed.SocialHelper.likeItem(activity, section, item, request.eventSource, null, request.flag, request.filter)
            }
        }
        actions += ActionItem(activity.getString(R.string.item_action_comment)) {
            comments.CommentActions.comment(activity, section, item, request.eventSource, null, null, null, request.filter)
        }
        actions += ActionItem(activity.getString(R.string.item_action_share)) {
            app.feed.SocialHelper.shareItem(activity, item, section, request.eventSource, request.filter, -1, false, request.flag)
        }
        if (item.isImageSaveAllowed()) {
            actions += ActionItem(activity.getString(R.string.item_action_save_image)) { app.feed.ImageSaver.saveWithPermission(activity, item, section) }
        }
        if (section.isMagazine && section.canEdit() && item.id != null) {
            actions += ActionItem(activity.getString(if (item.pinned) R.string.item_action_unpin else R.string.item_action_pin)) {
                SectionMenuActions.togglePin(activity, item, section)
            }
        }
        item.sourceDomain?.let { domain ->
            actions += ActionItem(activity.getString(R.string.item_action_mute_source, domain)) { SectionMenuActions.muteSource(item) }
        }
        if (item.userid != null) {
            val author = item.authorDisplayName ?: item.authorUsername ?: item.userid
            actions += ActionItem(activity.getString(R.string.item_action_mute_author, author)) {
                SectionMenuActions.muteAuthor(activity, item, section)
            }
        }
        actions += ActionItem(activity.getString(R.string.report_title), ReportCheckAction(activity, item, section, request.eventSource, request.filter))
        return actions
    }

    /**
     * Shows the rows in a list dialog titled with the item (or the given title); picking a row
     * closes the dialog and runs the row's action.
     */
    fun showItemOptions(
        activity: BaseActivity,
        item: FeedItem,
        section: Section,
        navFrom: String,
        items: List<ActionItem>,
        title: CharSequence? = item.title,
    ) {
        if (items.isEmpty() || activity.isFinishing) return
        MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setItems(items.map { it.title }.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                val picked = items[which]
                picked.onClick(ActionResult(which, picked.title))
            }
            .show()
    }
}
