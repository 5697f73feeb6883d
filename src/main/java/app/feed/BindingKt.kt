/*
 * Extension helpers tie an Observable to a View or FlipboardActivity through BindingTransformers,
 * and look up a view's hosting activity.
 */
package app.feed

import android.view.View
import app.ext.DimensionUtils
import app.rx.BindingTransformers
import io.reactivex.rxjava3.core.Observable
import flipboard.activities.FlipboardActivity

fun <T> Observable<T>.bindToView(bindable: View) = compose(BindingTransformers.forView(bindable))
fun <T> Observable<T>.bindToActivity(bindable: FlipboardActivity) = compose(BindingTransformers.forActivity(bindable))
fun <T> Observable<T>.bindTo(bindable: View) = bindToView(bindable)
/**
 * A null activity leaves the observable unbound and returns it unchanged.
 */
fun <T> Observable<T>.bindToActivityIfNotNull(activity: FlipboardActivity?) = if (activity != null) bindToActivity(activity) else this
/**
 * The context must resolve to a FlipboardActivity, or the cast throws.
 */
fun View.getActivity() = DimensionUtils.findActivity(context) as FlipboardActivity
/**
 * Renamed because it would otherwise share the JVM signature of the View.getActivity extension.
 */
@JvmName("getActivityOf")
fun getActivity(view: View) = view.getActivity()
