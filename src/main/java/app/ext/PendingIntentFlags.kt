/*
 * Adds whichever PendingIntent mutability flag the running API level supports to the caller's
 * flags, and exposes one shared lock object.
 */
package app.ext

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    private val lock = Any()

    @JvmStatic
    fun withMutabilityFlag(flags: Int, mutable: Boolean): Int {
        return flags or when {
            mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> PendingIntent.FLAG_MUTABLE
            !mutable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PendingIntent.FLAG_IMMUTABLE
            else -> 0
        }
    }

    fun getLock() = lock
}
