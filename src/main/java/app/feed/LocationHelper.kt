package app.feed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.DialogFragment
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.toolbox.usage.UsageEvent
import res.StringRes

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

    /** Request code of the permission request and of the location settings screen the prompt opens. */
    const val REQUEST_CODE_LOCATION = 7301

    private const val PREF_KEY_LOCATION_PROMPT_SHOWN = "location_prompt_shown"

    /**
     * Asks once for what local stories need: location permission, or, with the permission held,
     * location services turned on. Returns true when the prompt is shown; false when nothing is
     * missing or the prompt was shown before. [navFrom] is reported as where it was shown.
     */
    fun showLocationPrompt(activity: FlipboardActivity, navFrom: String): Boolean {
        val prefs = GlobalPrefs.getGlobalSharedPrefs()
        if (prefs.getBoolean(PREF_KEY_LOCATION_PROMPT_SHOWN, false)) return false
        val needsPermission = !hasLocationPermission(activity)
        if (!needsPermission && isLocationEnabled(activity)) return false
        // Marked before showing, so the prompt is offered once whatever the user answers.
        prefs.edit().putBoolean(PREF_KEY_LOCATION_PROMPT_SHOWN, true).apply()

        val dialog = ConfirmDialogFragment()
        dialog.setTitleId(R.string.location_prompt_title)
        dialog.setMessageId(if (needsPermission) R.string.location_prompt_message else R.string.location_prompt_settings_message)
        dialog.setPositiveButtonId(if (needsPermission) R.string.location_prompt_allow else R.string.location_prompt_settings)
        dialog.setNegativeButton(StringRes.notNow)
        dialog.setListener(object : DialogActionListener() {
            override fun onPositive(dialog: DialogFragment) {
                if (needsPermission) {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        REQUEST_CODE_LOCATION
                    )
                } else {
                    activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION)
                }
            }
        })
        dialog.show(activity.supportFragmentManager, "location_prompt")
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.alert)
            .set(UsageEvent.CommonEventData.type, "location_prompt")
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
        return true
    }

    /**
     * The location settings screen the prompt opened has closed: reports whether location is now
     * on. The settings screen gives no result of its own, so [resultCode] is not what decides.
     * Other request codes are not the prompt's and are ignored.
     */
    fun onActivityResultLocation(activity: Activity, requestCode: Int, resultCode: Int, navFrom: String) {
        if (requestCode != REQUEST_CODE_LOCATION) return
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
            .set(UsageEvent.CommonEventData.type, "location_prompt")
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.success, if (isLocationEnabled(activity)) 1 else 0)
            .submit()
    }

    private fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }

    private fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
