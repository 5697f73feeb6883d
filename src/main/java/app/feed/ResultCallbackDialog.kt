package app.feed

import androidx.fragment.app.DialogFragment

import io.reactivex.rxjava3.core.Observable as l_2

import flipboard.model.FlapObjectResult

import dialogs.DialogActionListener

import app.rx.ActionCallback

class ResultCallbackDialog(
    private val observable: l_2<FlapObjectResult<*>>
) : DialogActionListener() {
    /**
     * Only the positive button hands the observable an ActionCallback; other buttons do nothing.
     */
    override fun onPositive(dialog: DialogFragment) {
        observable.subscribe(ActionCallback())
    }
}
