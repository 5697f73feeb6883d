package flipboard.gui.board

import android.content.Intent
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.feed.LocationErrorReporter
import app.rx.ActionCallback
import flipboard.activities.FlipboardActivity
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.io.FavoritesAndOptOuts
import flipboard.io.FavoritesManager
import flipboard.service.ClientStateException
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.model.Magazine
import flipboard.model.TocSection
import flipboard.gui.section.SectionLinkHandler
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import res.R

/**
 * Usage logging for creating and editing magazines, and actions on a section started from menus
 * and prompts.
 */
object SectionMagazineActions {

    /** The request code magazine creation answers to. */
    const val REQUEST_MAKE_MAGAZINE = 1338

    /**
     * Opens magazine creation from [activity] for a flip from [navFrom] in section [sectionId];
     * [onResult] gets the request code ([REQUEST_MAKE_MAGAZINE]), result code and result intent
     * (extra `magazine_id`).
     */
    fun showMakeMagazineOptions(activity: FlipboardActivity, isPromoted: Boolean, navFrom: String, sectionId: String?,
                                onResult: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        val intent = CreateCustomMagazineActivity.intent(activity, CreateCustomMagazineActivity.Type.Magazine, isPromoted, navFrom,
            0, sectionId, null, null, null, null)
        activity.launchForResult(intent, REQUEST_MAKE_MAGAZINE) { requestCode, resultCode, data -> onResult(requestCode, resultCode, data) }
    }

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
     * Runs [favoriteRequest] (adding [section] to the user's home) and records the outcome as a
     * section event of [type] by [method] from [navFrom]. When home is full, the favorites-full
     * alert (named after [presenterName]) lets the user make room and then retries the add.
     * Any other failure shows an error on the activity's message bar.
     */
    fun loadSectionAndAct(
        favoriteRequest: Observable<FavoritesAndOptOuts>,
        activity: FlipboardActivity,
        navFrom: String,
        section: Section,
        type: UsageEvent.EventDataType,
        method: UsageEvent.MethodEventData,
        presenterName: String?
    ) {
        favoriteRequest
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { logSectionAction(section, type, method, navFrom, true) }
            .doOnError { throwable ->
                logSectionAction(section, type, method, navFrom, false)
                if (throwable is ClientStateException) {
                    showFavoritesFullAlert(activity, presenterName) {
                        loadSectionAndAct(FavoritesManager.addFavorite(section, navFrom), activity, navFrom, section, type, method, presenterName)
                    }
                } else {
                    LocationErrorReporter.report(throwable, "add to home failed: ${section.remoteId}")
                    activity.getMessageBar().showError(activity.getString(R.string.generic_error_message))
                }
            }
            .subscribe(ActionCallback())
    }

    /**
     * [loadSectionAndAct], and when [confirmOnSuccess] is set, a short note on the activity's
     * message bar once [section] is on Home.
     */
    fun loadSectionAndAct(
        favoriteRequest: Observable<FavoritesAndOptOuts>,
        activity: FlipboardActivity,
        navFrom: String,
        section: Section,
        type: UsageEvent.EventDataType,
        method: UsageEvent.MethodEventData,
        presenterName: String?,
        confirmOnSuccess: Boolean
    ) {
        val request = if (confirmOnSuccess) {
            favoriteRequest.observeOnMainThread().doOnNext {
                activity.getMessageBar().showMessage(activity.getString(R.string.added_to_home_message, section.title ?: ""))
            }
        } else favoriteRequest
        loadSectionAndAct(request, activity, navFrom, section, type, method, presenterName)
    }

    /** Opens the magazine [section] on its own screen. */
    fun openSectionMagazineView(activity: FlipboardActivity, section: Section) {
        SectionLinkHandler.forSection(section).navigate(activity, UsageEvent.MethodEventData.magazine_view.name)
    }

    /** Logs that the magazine [section] was viewed from its magazine view. */
    fun logMagazineViewEvent(section: Section) {
        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.magazine_id, section.meta.magazineTarget)
            .set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.magazine_view)
            .submit()
    }

    /**
     * Logs that the magazine [section] (target [magazineTarget]) was shown to the user in
     * [activity], opened by [method] from [navFrom].
     */
    fun trackMagazineView(activity: FlipboardActivity, section: Section, method: UsageEvent.MethodEventData,
                          navFrom: String, magazineTarget: String?) {
        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.magazine_id, magazineTarget)
            .set(UsageEvent.CommonEventData.method, method)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    /**
     * The settings of the magazine [section] for its owner ([showMagazineOptions]); nothing when
     * the magazine is not among the user's.
     */
    fun openSectionSettings(activity: FlipboardActivity, section: Section, method: UsageEvent.MethodEventData?, navFrom: String) {
        val user = FlipboardManager.instance.user
        val magazine = user.findMagazine(section.meta.magazineTarget) ?: user.findMagazine(section.remoteId) ?: return
        showMagazineOptions(activity, section, magazine, method ?: UsageEvent.MethodEventData.magazine_view, navFrom)
    }

    /**
     * Logs a magazine-related creation of [type] (e.g. "topical_board") from [navFrom]; [success]
     * is 1 when it went through and 0 when it failed, and [tocSection] is what was made, if known.
     */
    fun submitMagazineUsage(type: String, success: Int, navFrom: String, tocSection: TocSection? = null) {
        UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.success, success)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.section_id, tocSection?.remoteid)
            .submit()
    }

    /** Opens magazine creation from [magazineSection] for the topic [rootTopicId]. */
    fun openMagazineCreation(activity: FlipboardActivity, magazineSection: Section, rootTopicId: String, navFrom: String) {
        activity.startActivity(
            CreateCustomMagazineActivity.intent(activity, CreateCustomMagazineActivity.Type.Magazine, false, navFrom,
                0, magazineSection.remoteId, rootTopicId, null, null, null)
        )
    }

    private fun logSectionAction(section: Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData, navFrom: String, success: Boolean) {
        val event = UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
        event[UsageEvent.CommonEventData.section_id] = section.remoteId
        event[UsageEvent.CommonEventData.type] = type
        event[UsageEvent.CommonEventData.method] = method
        event[UsageEvent.CommonEventData.nav_from] = navFrom
        event[UsageEvent.CommonEventData.success] = if (success) 1 else 0
        event.submit()
    }

    /**
     * The owner's options for [magazine], shown in [section]: who can view it, where it stands in
     * the magazine list, and deleting it.
     */
    fun showMagazineOptions(activity: FlipboardActivity, section: Section, magazine: Magazine,
                            method: UsageEvent.MethodEventData, navFrom: String) {
        if (activity.isFinishing) return
        val labels = arrayOf(R.string.magazine_choose_display_view_change, R.string.move_to_magazine_menu_label, R.string.delete_section)
        MaterialAlertDialogBuilder(activity)
            .setTitle(magazine.title)
            .setItems(labels.map { activity.getString(it) }.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> showDisplayOptions(magazine, activity, null, navFrom)
                    1 -> moveToMagazine(activity, section, method, navFrom)
                    else -> deleteSection(activity, section, method, navFrom)
                }
            }
            .show()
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
