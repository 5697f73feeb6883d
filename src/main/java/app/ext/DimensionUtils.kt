package app.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Paint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import config.AppConfig
import kotlin.math.roundToInt

/**
 * Small helpers shared by views and services: screen sizes, unit conversions and main-thread timing.
 */
object DimensionUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs [action] on the main thread after [delayMillis]. */
    fun runDelayed(delayMillis: Long, action: () -> Unit) {
        mainHandler.postDelayed(action, delayMillis)
    }

    /** Whether this is a debug build; see [AppConfig.debug]. */
    @JvmStatic
    val isDebug: Boolean
        get() = AppConfig.debug

    /** The metrics of the device's display (system resources, so no Context is needed). */
    @JvmStatic
    val displayMetrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun getScreenWidth(): Int = displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = displayMetrics.heightPixels

    /** The height of the activity's window, which excludes decorations the system keeps for itself. */
    @JvmStatic
    fun getScreenHeight(activity: Activity): Int {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).roundToInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dpToPx(dp, context)

    @JvmStatic
    fun pxToDp(px: Int, context: Context): Int = (px / context.resources.displayMetrics.density).roundToInt()

    /** Walks the ContextWrapper chain down to the Activity, or null when there is none. */
    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun showSoftInput(context: Context, view: View, flags: Int) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.showSoftInput(view, flags)
    }

    /** Joins the parts' string forms; null parts are left out. */
    @JvmStatic
    fun concat(vararg parts: Any?): String = parts.filterNotNull().joinToString("")

    /** Smooth, locale-aware text for a Paint that draws on a view. */
    @JvmStatic
    fun configureTextPaint(context: Context, paint: Paint) {
        paint.isAntiAlias = true
        paint.isSubpixelText = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            paint.textLocales = context.resources.configuration.locales
        } else {
            @Suppress("DEPRECATION")
            paint.textLocale = context.resources.configuration.locale
        }
    }

    /**
     * The platform's default User-Agent (first; null when the WebView provider is unavailable)
     * and the HTTP stack's agent from the "http.agent" system property (second).
     */
    @JvmStatic
    fun userAgentInfo(context: Context): Pair<String?, String?> {
        val webViewAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            null
        }
        return Pair(webViewAgent, System.getProperty("http.agent"))
    }

    /** Bottom sheets open to 60% of the screen height. */
    @JvmStatic
    fun bottomSheetPeekHeight(): Int = (getScreenHeight() * 0.6f).roundToInt()
}
