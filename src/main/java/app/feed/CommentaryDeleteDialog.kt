/*
 * Dialog listener whose positive answer reports and mutes the given comment through SocialHelper,
 * passing the section, item and view along, and then tells the flag listener that the comment was
 * flagged.
 */
package app.feed

import android.view.View

import androidx.fragment.app.DialogFragment

import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.service.Section

import dialogs.DialogActionListener

class CommentaryDeleteDialog(
    private val commentary: Commentary,
    private val section: Section,
    private val item: FeedItem,
    private val view: View,
    private val flagListener: SocialHelper.CommentFlagListener
) : DialogActionListener() {
    override fun onPositive(dialog: DialogFragment) {
        SocialHelper.reportAndMuteComment(commentary, section, item, view)
        flagListener.onFlagComment()
    }
}
