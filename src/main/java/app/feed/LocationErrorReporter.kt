package app.feed

import android.util.Log

/**
 * Reports a failure that the app recovers from: it is logged with the place it came from, and
 * the app goes on.
 */
object LocationErrorReporter {
    private const val TAG = "ErrorReporter"

    @JvmStatic
    @JvmOverloads
    fun report(throwable: Throwable, message: String? = null) {
        val location = throwable.stackTrace.firstOrNull()?.let { "${it.className}.${it.methodName}:${it.lineNumber}" }
        Log.w(TAG, listOfNotNull(location, message).joinToString(" "), throwable)
    }
}
