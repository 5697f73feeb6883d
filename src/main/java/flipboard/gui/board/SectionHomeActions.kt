package flipboard.gui.board

import android.widget.Toast
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import flipboard.activities.FlipboardActivity
import flipboard.io.FavoritesAndOptOuts
import flipboard.service.ClientStateException
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import res.StringRes

/**
 * Runs a change of Home (adding or removing [section]) and logs it as [type] with its outcome.
 * When Home is full the user is offered to make room and the same change is tried again; any
 * other failure shows an error.
 */
fun Observable<FavoritesAndOptOuts>.loadSectionAndAct(
    activity: FlipboardActivity,
    navFrom: String,
    section: Section,
    type: UsageEvent.EventDataType,
    navMethod: UsageEvent.MethodEventData,
    eventNavFrom: String
) {
    val change = this
    change.subscribeOnIo()
        .observeOnMainThread()
        .doOnNext { logEditEvent(section, type, navMethod, eventNavFrom, 1) }
        .doOnError { error ->
            logEditEvent(section, type, navMethod, eventNavFrom, 0)
            if (error is ClientStateException) {
                showFavoritesFullAlert(activity, section.title) {
                    change.loadSectionAndAct(activity, navFrom, section, type, navMethod, eventNavFrom)
                }
            } else {
                Toast.makeText(activity, StringRes.errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
        .subscribe(ActionCallback())
}
