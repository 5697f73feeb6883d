package flipboard.gui.board

import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import flipboard.activities.FlipboardActivity
import flipboard.io.FavoritesManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.R

/**
 * Deletes [section], a section that is not a board (boards go through [confirmDeleteBoard]): it
 * leaves the user's Home, and the outcome is logged as a delete by [method] from [navFrom].
 */
fun deleteSection(activity: FlipboardActivity, section: Section, method: UsageEvent.MethodEventData, navFrom: String) {
    FavoritesManager.removeFavorite(section, navFrom)
        .subscribeOnIo()
        .observeOnMainThread()
        .doOnNext { SectionMagazineActions.logMagazineEdit(section, UsageEvent.EventDataType.delete, method, navFrom, 1) }
        .doOnError {
            SectionMagazineActions.logMagazineEdit(section, UsageEvent.EventDataType.delete, method, navFrom, 0)
            activity.toaster.showError(activity.getString(R.string.section_error_general))
        }
        .subscribe(ActionCallback())
}
