package flipboard.gui.section

import app.R
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.gui.board.showFavoritesFullAlert
import flipboard.io.FavoritesManager
import flipboard.service.ClientStateException
import flipboard.service.FlipboardManager
import flipboard.service.Section
import groups.GroupJoinPrompts

/**
 * Joins or leaves a group, profile or topic feed. Joining happens at once (a group's through its
 * join sheet); leaving is confirmed first. A group's membership flag changes before MembershipChanged is published, so listeners
 * reading the flag see the new state.
 */
object MembershipSheet {

    /** The section whose membership is toggled. */
    class Args(val section: Section)

    fun show(request: ActionRequest, args: Args) {
        val activity = request.activity
        val section = args.section
        val isMember = if (section.isGroup) section.meta.isMember else FavoritesManager.containsSection(section)
        if (!isMember) {
            if (section.isGroup) return GroupJoinPrompts.showJoinSheet(activity, section, request.eventSource)
            setMembership(request, section, true)
            return
        }
        if (activity.isFinishing) return
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.leave_title)
            .setMessage(activity.getString(R.string.leave_message, section.title))
            .setPositiveButton(R.string.leave) { _, _ -> setMembership(request, section, false) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun setMembership(request: ActionRequest, section: Section, join: Boolean) {
        // Only a group's leave comes here: it is joined through its join sheet.
        val change = if (section.isGroup) {
            FlipboardManager.instance.flapClient.api.leaveCommunity(section.meta.joinTarget)
        } else if (join) {
            FavoritesManager.addFavorite(section, request.eventSource)
        } else {
            FavoritesManager.removeFavorite(section, request.eventSource)
        }
        change.subscribeOnIo()
            .observeOnMainThread()
            .doOnNext {
                if (section.isGroup) {
                    section.meta.isMember = join
                }
                Section.sectionEventsBus.post(Section.SectionEvent.MembershipChanged(section))
            }
            .doOnError {
                // A full Home gets the alert that offers to make room and then joins again.
                if (it is ClientStateException) {
                    showFavoritesFullAlert(request.activity, section.title) { setMembership(request, section, join) }
                } else request.activity.toaster.showError(request.activity.getString(R.string.section_error_general))
            }
            .subscribe(ActionCallback())
    }
}
