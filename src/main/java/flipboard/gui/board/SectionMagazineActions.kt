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

    private fun logSectionAction(section: Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData, navFrom: String, success: Boolean) {
        val event = UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
        event[UsageEvent.CommonEventData.section_id] = section.remoteId
        event[UsageEvent.CommonEventData.type] = type
        event[UsageEvent.CommonEventData.method] = method
        event[UsageEvent.CommonEventData.nav_from] = navFrom
        event[UsageEvent.CommonEventData.success] = if (success) 1 else 0
        event.submit()
    }
}
