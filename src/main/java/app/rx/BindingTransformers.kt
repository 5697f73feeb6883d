package app.rx

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * Ties a stream to the life of a view or a screen: values are delivered on the main thread, and
 * the subscription ends when the view is detached from its window or the screen is destroyed.
 */
object BindingTransformers {

    @JvmStatic
    fun <T> forView(view: View): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.observeOn(AndroidSchedulers.mainThread()).takeUntil(detaches(view))
    }

    @JvmStatic
    fun <T> forActivity(owner: LifecycleOwner): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.observeOn(AndroidSchedulers.mainThread()).takeUntil(destroyed(owner))
    }

    /**
     * Emits once when the view leaves its window. A view that is not attached at subscription
     * time is still waited for, so a stream bound before attachment stays alive until the
     * first detach.
     */
    private fun detaches(view: View): Observable<Unit> = Observable.create<Unit> { emitter ->
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // No-op
            }

            override fun onViewDetachedFromWindow(v: View) {
                emitter.onNext(Unit)
            }
        }
        view.addOnAttachStateChangeListener(listener)
        emitter.setCancellable { view.removeOnAttachStateChangeListener(listener) }
    }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Emits once when the owner reaches ON_DESTROY, or at once if it is already destroyed.
     */
    private fun destroyed(owner: LifecycleOwner): Observable<Unit> = Observable.create<Unit> { emitter ->
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            emitter.onNext(Unit)
            return@create
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                emitter.onNext(Unit)
            }
        }
        lifecycle.addObserver(observer)
        emitter.setCancellable { AndroidSchedulers.mainThread().scheduleDirect { lifecycle.removeObserver(observer) } }
    }.subscribeOn(AndroidSchedulers.mainThread())
}
