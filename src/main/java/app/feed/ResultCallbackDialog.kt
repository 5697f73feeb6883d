/*
 * Dialog listener that subscribes to the given observable only on a positive answer, with
 * ActionCallback as the subscriber.
 */
package app.feed

import androidx.fragment.app.DialogFragment

import io.reactivex.rxjava3.core.Observable

import flipboard.model.FlapObjectResult

import dialogs.DialogActionListener

import app.rx.ActionCallback

class ResultCallbackDialog(
    private val observable: Observable<FlapObjectResult<*>>
) : DialogActionListener() {
    override fun onPositive(dialog: DialogFragment) {
        observable.subscribe(ActionCallback())
    }
}
