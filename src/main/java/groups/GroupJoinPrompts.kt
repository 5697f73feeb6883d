/*
 * Provides the two ways into joining a group: a confirm dialog inviting the user to join, and the
 * bottom sheet where the join is carried out. Confirming the dialog opens the sheet with
 * "join_group_prompt" as its navFrom. The sheet's completion callback marks the section as a
 * member and posts MembershipChanged, which GroupJoinButton listens for. Each prompt display and
 * each button tap is logged as a usage event.
 */
package groups

import androidx.fragment.app.DialogFragment
import app.ext.DimensionUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import flipboard.activities.FlipboardActivity
import flipboard.service.AnonymousUserState
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SyncService
import flipboard.toolbox.usage.UsageEvent
import res.StringRes

object GroupJoinPrompts {
    fun showJoinPrompt(activity: FlipboardActivity, section: Section, navFrom: String) {
        val confirmDialog = ConfirmDialogFragment().apply {
            // Here getString formats the title directly, unlike the leave dialog in
            // GroupJoinButton.
            setMessage(activity.getString(StringRes.joinPromptMessage, section.title))
            setNegativeButton(StringRes.notNow)
            setPositiveButton(StringRes.joinConfirm)
            setListener(object : DialogActionListener() {
                override fun onPositive(dialog: DialogFragment) {
                    // The activity comes from the dialog's context, not the activity parameter.
                    // The sheet gets "join_group_prompt" as navFrom, while the tap event below
                    // keeps the caller's navFrom.
                    showJoinSheet(this@apply.context as FlipboardActivity, section, "join_group_prompt")
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).apply {
                        set(UsageEvent.CommonEventData.method, "tap_join")
                        set(UsageEvent.CommonEventData.type, "join_group_prompt")
                        set(UsageEvent.CommonEventData.section_id, section.sectionId)
                        set(UsageEvent.CommonEventData.nav_from, navFrom)
                    }.submit()
                }

                override fun onNegative(dialog: DialogFragment) {
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).apply {
                        set(UsageEvent.CommonEventData.method, "tap_maybe_later")
                        set(UsageEvent.CommonEventData.type, "join_group_prompt")
                        set(UsageEvent.CommonEventData.section_id, section.sectionId)
                        set(UsageEvent.CommonEventData.nav_from, navFrom)
                    }.submit()
                }
            })
        }
        // Display is logged right after show, whichever button is tapped later.
        confirmDialog.show(activity, "join_group_prompt")
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general).apply {
            set(UsageEvent.CommonEventData.type, "join_group_prompt")
            set(UsageEvent.CommonEventData.section_id, section.sectionId)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
        }.submit()
    }

    fun showJoinSheet(activity: FlipboardActivity, section: Section, navFrom: String) {
        val bottomSheet = BottomSheetDialog(activity)
        // The lambda runs when GroupJoinSheetView reports completion. The sheet is dismissed
        // first, then the flag is set, then events go out.
        bottomSheet.setContentView(GroupJoinSheetView(activity, section, navFrom) {
            bottomSheet.dismiss()
            section.meta.isMember = true
            // Listeners such as GroupJoinButton re-read section.meta.isMember when this event
            // arrives, so the flag has to be set before posting.
            Section.sectionEventsBus.post(Section.SectionEvent.MembershipChanged(section))
            SyncService.post(AnonymousUserState(FlipboardManager.instance.user))
        }.createView())
        // Peek height comes from a shared dimension helper, so the sheet first opens partly
        // expanded.
        bottomSheet.behavior.setPeekHeight(DimensionUtils.bottomSheetPeekHeight())
        bottomSheet.show()
    }
}
