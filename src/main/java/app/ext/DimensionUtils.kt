package app.ext

import android.os.Handler
import android.os.Looper

/**
 * Small helpers shared by views and services: screen sizes, unit conversions and main-thread timing.
 */
object DimensionUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs [action] on the main thread after [delayMillis]. */
    fun runDelayed(delayMillis: Long, action: () -> Unit) {
        mainHandler.postDelayed(action, delayMillis)
    }
}
