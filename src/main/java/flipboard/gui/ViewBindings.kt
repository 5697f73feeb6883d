/*
 * Extension helpers for views and resources. The lazy helpers read a colour, dimension, integer or
 * string from the receiver's context or resources on first access and keep the value. The bindView
 * helpers build delegated properties whose lookup lambda runs the finder for the receiver's kind:
 * the activity, the view itself, or the holder's itemView. If no view has the id, they throw
 * IllegalStateException with the id and property name.
 */
package flipboard.gui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Returns Nothing, so it can follow ?: and still give the lambda a non-null view.
 */
private fun viewNotFound(id: Int, desc: KProperty<*>): Nothing =
    throw IllegalStateException("View ID $id for '${desc.name}' not found.")

/**
 * The lookup runs on first read, so the receiver's context must be usable at that time, not at
 * declaration.
 */
fun Context.lazyColor(@ColorRes id: Int): Lazy<Int> = lazy { ContextCompat.getColor(this, id) }
fun View.lazyColor(@ColorRes id: Int): Lazy<Int> = lazy { ContextCompat.getColor(context, id) }
fun RecyclerView.ViewHolder.lazyColor(@ColorRes id: Int): Lazy<Int> = lazy { ContextCompat.getColor(itemView.context, id) }

fun Context.lazyDimenPixelSize(@DimenRes id: Int): Lazy<Int> = lazy { resources.getDimensionPixelSize(id) }
fun Resources.lazyDimenPixelSize(@DimenRes id: Int): Lazy<Int> = lazy { getDimensionPixelSize(id) }
fun View.lazyDimenPixelSize(@DimenRes id: Int): Lazy<Int> = lazy { resources.getDimensionPixelSize(id) }
/**
 * Reads resources from itemView, so the holder must have been built with its view.
 */
fun RecyclerView.ViewHolder.lazyDimenPixelSize(@DimenRes id: Int): Lazy<Int> =
    lazy { itemView.resources.getDimensionPixelSize(id) }

fun Context.lazyInteger(@IntegerRes id: Int): Lazy<Int> = lazy { resources.getInteger(id) }

fun Context.lazyString(@StringRes id: Int): Lazy<String> = lazy { getString(id) }
fun View.lazyString(@StringRes id: Int): Lazy<String> = lazy { resources.getString(id) }
fun RecyclerView.ViewHolder.lazyString(@StringRes id: Int): Lazy<String> = lazy { itemView.resources.getString(id) }

/**
 * Each overload pairs the receiver with a finder that searches the matching root view.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = createViewProperty(id, activityFinder)
fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = createViewProperty(id, viewFinder)
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = createViewProperty(id, holderFinder)
fun <V : View> RecyclerView.ViewHolder.bindViews(vararg ids: Int): ReadOnlyProperty<RecyclerView.ViewHolder, List<V>> = createViewsProperty(ids, holderFinder)

// Finder
private val Activity.activityFinder: Activity.(Int) -> View?
    get() = { findViewById(it) }
private val View.viewFinder: View.(Int) -> View?
    get() = { findViewById(it) }
/**
 * Searches only within itemView.
 */
private val RecyclerView.ViewHolder.holderFinder: RecyclerView.ViewHolder.(Int) -> View?
    get() = { itemView.findViewById(it) }

// Looks up the view on first access and fails if it is missing
@Suppress("UNCHECKED_CAST")
private fun <T, V : View> createViewProperty(id: Int, finder: T.(Int) -> View?): ViewBindingProperty<T, V> =
    ViewBindingProperty { thisView, desc ->
        (thisView.finder(id) ?: viewNotFound(id, desc)) as V
    }

/**
 * Looks up each id in order, so the list matches the ids' order. The first missing id throws and
 * names that id.
 */
@Suppress("UNCHECKED_CAST")
private fun <T, V : View> createViewsProperty(ids: IntArray, finder: T.(Int) -> View?): ViewBindingProperty<T, List<V>> =
    ViewBindingProperty { thisView, desc ->
        ids.map {
            // A found view of another type fails the cast with ClassCastException rather than
            // viewNotFound.
            thisView.finder(it) as V? ?: viewNotFound(it, desc)
        }
    }
