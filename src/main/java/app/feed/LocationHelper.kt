package app.feed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import flipboard.service.FlipboardManager

/**
 * The device's location as the system last knew it, for local content and ads.
 */
object LocationHelper {
    /**
     * The newest last-known fix among the enabled providers, or null without location permission
     * or without any fix. No new fix is requested.
     */
    @JvmStatic
    val lastLocation: Location?
        get() {
            val context = FlipboardManager.instance.appContext
            if (!hasLocationPermission(context)) return null
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
            return try {
                manager.getProviders(true)
                    .mapNotNull { manager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
            } catch (e: SecurityException) {
                null
            }
        }

    private fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
