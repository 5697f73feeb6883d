package reactive

import android.view.View
import app.rx.BindingTransformers
import io.reactivex.rxjava3.core.MaybeTransformer

/**
 * The view binding of [BindingTransformers] for a Maybe: the result arrives on the main thread,
 * and nothing arrives once the view has left its window.
 */
object RxBindings {
    @JvmStatic
    fun <T> bindToView(view: View): MaybeTransformer<T, T> = MaybeTransformer { upstream ->
        upstream.toObservable().compose(BindingTransformers.forView<T>(view)).firstElement()
    }
}
