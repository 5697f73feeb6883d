/*
 * Extension helpers used across the app. They cover string and collection checks, context lookups
 * for colours, drawables and theme attributes, and intent extras that are removed once read. They
 * also toggle the soft keyboard and view visibility, create temporary image files, shorten RxJava
 * scheduler calls and do linear interpolation. None of them keeps state; each wraps one platform
 * or library call with a null, default or fallback rule.
 */
package app.ext

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.RequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

fun String.toJsonRequestBody(): RequestBody {
    // Sends the string unchanged under a text/json media type; nothing here encodes or validates
    // it.
    return toRequestBody("text/json".toMediaType())
}

fun <T : CharSequence> T.nullIfBlank() = if (isBlank()) null else this

fun <T : Collection<*>> T.nullIfEmpty() = if (isEmpty()) null else this

fun String.ellipsize(maxLength: Int, omissionIndicator: String = ".."): String {
    // Shortens only when the text is too long and the limit leaves room for at least one real
    // character; "abcdefgh".ellipsize(5) gives "abc..", while a limit of 2 or less returns the
    // text unchanged.
    return if (length > maxLength && maxLength > omissionIndicator.length)
        take(maxLength - omissionIndicator.length) + omissionIndicator
    else
        this
}

/**
 * Returns null when o is null, otherwise the add result, so false means the element was already
 * present.
 */
fun <T> MutableSet<in T>.addToSet(o: T?): Boolean? = o?.let(this::add)

fun Context.getColorCompat(colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

fun Context.getDrawableCompat(drawableRes: Int): Drawable {
    // Throws instead of returning null when the resource yields no drawable.
    return ContextCompat.getDrawable(this, drawableRes)!!
}

fun Context.getThemeAttrData(attrRes: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue.data
}

fun Context.isDarkMode(): Boolean {
    val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK;
    return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
}

fun Context.getBooleanAttr(@AttrRes attrRes: Int, default: Boolean = false): Boolean {
    val typedAttr = TypedValue()
    theme.resolveAttribute(attrRes, typedAttr, true)

    // The attribute is first resolved through the theme to a style resource and then read from
    // that style; the default applies when the style lacks it.
    val typedArray = obtainStyledAttributes(typedAttr.resourceId, intArrayOf(attrRes))
    val boolean = typedArray.getBoolean(0, default)
    typedArray.recycle()

    return boolean
}

fun SharedPreferences.getStringOrNull(key: String) = getString(key, null)

fun SharedPreferences.getStringSetOrNull(key: String) = getStringSet(key, null)

fun Intent.consumeStringExtra(key: String): String? {
    // Removing the extra after reading makes the value one-shot, so a second call on the same
    // intent returns null.
    val value = getStringExtra(key)
    removeExtra(key)
    return value
}

fun Intent.consumeIntExtra(name: String, defaultValue: Int): Int {
    val result = getIntExtra(name, defaultValue)
    removeExtra(name)
    return result
}

fun View.showSoftInput() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideSoftInput() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun ImageView.setImageDrawableOrHide(drawable: Drawable?) {
    isVisible = drawable != null

    setImageDrawable(drawable)
}

fun TextView.setTextOrHide(text: CharSequence?) {
    setText(text)

    // Hidden for null, empty and whitespace-only text, though the text is still set in every case.
    isVisible = text.isNullOrBlank().not()
}

fun <T> Collection<T>?.isNonEmpty(): Boolean = this != null && this.isEmpty().not()

fun CharSequence?.containsText(other: CharSequence, ignoreCase: Boolean = false) = this?.contains(other, ignoreCase) == true

fun Context.createTempImageFile(extension: String): File? {
    // The millisecond timestamp plus the random part createTempFile adds keeps names apart; the
    // internal cache is used when no external cache exists, and null comes back if creation fails.
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date())
    return try {
        val imageFileName = "temp_image_${timeStamp}_"
        val storageDir = externalCacheDir ?: cacheDir
        File.createTempFile(imageFileName, ".$extension", storageDir).apply { deleteOnExit() }
    } catch (e: IOException) {
        null
    }
}

/**
 * Stops at the first match; with remove set it also deletes that element through the iterator, so
 * the collection must support removal.
 */
inline fun <T> MutableIterable<T>.findFirst(remove: Boolean = false, predicate: (T) -> Boolean): T? {
    val iterator = iterator()
    while (iterator.hasNext()) {
        val element = iterator.next()
        if (predicate(element)) {
            if (remove)
                iterator.remove()
            return element
        }
    }
    return null
}

fun <T> Observable<T>.subscribeOnIo(): Observable<T> = subscribeOn(Schedulers.io())

fun <T> Observable<T>.subscribeOnComputation(): Observable<T> = subscribeOn(Schedulers.computation())

fun <T> Observable<T>.subscribeOnMainThread(): Observable<T> = subscribeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.observeOnIo(): Observable<T> = observeOn(Schedulers.io())

fun <T> Observable<T>.observeOnComputation(): Observable<T> = observeOn(Schedulers.computation())

fun <T> Observable<T>.observeOnMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun Context.getStringResOrNull(@StringRes stringRes: Int) = if (stringRes == 0) {
    null
} else {
    getString(stringRes)
}

fun String.indexOfFormatArg(): Int {
    // The plain %s form is checked first, so it wins over %1$s even when it appears later; -1
    // means neither is present.
    val percentS = indexOf("%s")
    if (percentS != -1) {
        return percentS
    }

    return indexOf("%1\$s")
}

fun Configuration.getLocaleCompat(): Locale {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        locales[0]
    } else {
        @Suppress("DEPRECATION")
        locale
    }
}

fun PackageManager.isPackageEnabled(packageName: String): Boolean {
    return try {
        @Suppress("DEPRECATION")
        getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Maps t onto a..b without clamping; t=0.25, a=10, b=20 gives 12.5.
 */
fun lerp(t: Float, a: Float, b: Float): Float {
    return a + t * (b - a);
}

/**
 * Inverse of lerp: 12.5 between 10 and 20 gives 0.25; when a equals b the float division yields
 * infinity or NaN.
 */
fun inverseLerp(value: Float, a: Float, b: Float): Float {
    return (value - a) / (b - a);
}
