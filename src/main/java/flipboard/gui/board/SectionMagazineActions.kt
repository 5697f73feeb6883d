package flipboard.gui.board

import app.R
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Usage logging for creating and editing magazines, and the owner's magazine options of a
 * magazine's feed.
 */
object SectionMagazineActions {

    /**
     * Logs a magazine creation. [status] is 1 on success and 0 on failure; the id and title are known only
     * after a successful creation.
     */
    fun logMagazineCreate(visibility: MagazineVisibility, status: Int, navFrom: String?, descriptionLength: Int?,
                          magazineId: String? = null, magazineTitle: String? = null) {
        val event = UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine)
        event.set(UsageEvent.CommonEventData.type,
                if (visibility == MagazineVisibility.privateMagazine) UsageEvent.EventDataType.private_mag else UsageEvent.EventDataType.public_mag)
        event.set(UsageEvent.CommonEventData.success, status)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        descriptionLength?.let { event.set(UsageEvent.CommonEventData.description_length, it) }
        magazineId?.let { event.set(UsageEvent.CommonEventData.magazine_id, it) }
        magazineTitle?.let { event.set(UsageEvent.CommonEventData.magazine_name, it) }
        event.submit()
    }

    /**
     * Logs one kind of edit ([type]: title/description or privacy) of the magazine shown in [section].
     * [status] is 1 on success and 0 on failure.
     */
    fun logMagazineEdit(section: Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData?,
                        navFrom: String, status: Int) {
        val event = UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.magazine)
        event.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        event.set(UsageEvent.CommonEventData.type, type)
        method?.let { event.set(UsageEvent.CommonEventData.method, it) }
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.set(UsageEvent.CommonEventData.success, status)
        event.submit()
    }

    /**
     * Lets the owner choose who can view [magazine]: public or private. The choice is saved on the
     * server, then on the user's magazine record; [onChanged] gets the new visibility.
     */
    fun showDisplayOptions(magazine: Magazine, activity: FlipboardActivity,
                           onChanged: ((MagazineVisibility) -> Unit)?, navFrom: String) {
        if (activity.isFinishing) return
        val options = MagazineVisibility.values()
        val labels = options.map { option ->
            activity.getString(if (option == MagazineVisibility.privateMagazine) R.string.private_magazine_label else R.string.public_magazine_label)
        }.toTypedArray()
        val current = options.indexOf(magazine.magazineVisibility ?: MagazineVisibility.publicMagazine)
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.magazine_choose_display_view_change)
            .setSingleChoiceItems(labels, current) { dialog, which ->
                dialog.dismiss()
                val visibility = options[which]
                if (visibility != magazine.magazineVisibility) {
                    saveVisibility(magazine, visibility, activity, onChanged, navFrom)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun saveVisibility(magazine: Magazine, visibility: MagazineVisibility, activity: FlipboardActivity,
                               onChanged: ((MagazineVisibility) -> Unit)?, navFrom: String) {
        val user = FlipboardManager.instance.user
        val section = magazine.remoteid?.let { user.findSection(it) }
        FlipboardManager.instance.flapClient.api.editMagazine(magazine.magazineTarget, visibility.key, magazine.title,
            magazine.description, magazine.magazineContributorsCanInviteOthers)
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { response ->
                if (response.success) {
                    magazine.magazineVisibility = visibility
                    user.updateMagazine(magazine)
                    onChanged?.invoke(visibility)
                } else {
                    activity.toaster.showError(activity.getString(R.string.section_error_general))
                }
                section?.let { logMagazineEdit(it, UsageEvent.EventDataType.edit_privacy, null, navFrom, if (response.success) 1 else 0) }
            }
            .doOnError {
                activity.toaster.showError(activity.getString(R.string.section_error_general))
                section?.let { logMagazineEdit(it, UsageEvent.EventDataType.edit_privacy, null, navFrom, 0) }
            }
            .subscribe(ActionCallback())
    }

    /**
     * Moves the magazine shown in [section] in the user's magazine list: the user picks the
     * magazine it should follow, and the server reorders the list.
     */
    fun moveToMagazine(activity: FlipboardActivity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
        if (activity.isFinishing) return
        val others = FlipboardManager.instance.user.magazines.filter { it.remoteid != null && it.remoteid != section.sectionId }
        if (others.isEmpty()) return
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.move_to_magazine_menu_label)
            .setItems(others.map { it.title.orEmpty() }.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                val anchor = others[which]
                FlipboardManager.instance.flapClient.api.moveMagazineAfter(section.sectionId, anchor.remoteid)
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .doOnNext { result ->
                        UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.magazine)
                            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                            .set(UsageEvent.CommonEventData.target_id, anchor.remoteid)
                            .set(UsageEvent.CommonEventData.method, method)
                            .set(UsageEvent.CommonEventData.nav_from, navFrom)
                            .set(UsageEvent.CommonEventData.success, if (result.success) 1 else 0)
                            .submit()
                        if (!result.success) activity.toaster.showError(activity.getString(R.string.section_error_general))
                    }
                    .doOnError { activity.toaster.showError(activity.getString(R.string.section_error_general)) }
                    .subscribe(ActionCallback())
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
