package flipboard.io

import app.ext.subscribeOnIo
import app.rx.ActionCallback
import flipboard.service.FlipboardManager

/**
 * Subscribes the user to a magazine's activity notifications, as after flipping into it.
 */
object MagazineSubscriber {

    fun subscribe(magazineId: String) {
        FlipboardManager.instance.flapClient.api.subscribeToMagazine(magazineId).subscribeOnIo().subscribe(ActionCallback())
    }
}
