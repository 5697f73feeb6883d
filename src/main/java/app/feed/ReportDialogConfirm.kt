/*
 * Dialog listener whose positive answer mutes the given author in the section through
 * SocialHelper's report helper, passing the activity and the report text along.
 */
package app.feed

import androidx.fragment.app.DialogFragment

import flipboard.activities.FlipboardActivity
import flipboard.service.Section

import dialogs.DialogActionListener

class ReportDialogConfirm(
    private val userId: String,
    private val section: Section,
    private val activity: FlipboardActivity,
    private val reportText: String
) : DialogActionListener() {
    override fun onPositive(dialog: DialogFragment) {
        SocialHelper.ReportHelper.muteAuthorFromSection(userId, section, activity, reportText)
    }
}
