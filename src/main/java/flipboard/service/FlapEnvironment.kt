package flipboard.service

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import flipboard.app.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The API server environment the app talks to: the base URL kept in the "flap_base_url"
 * preference, else the one the build names in its string resource.
 */
object FlapEnvironment {
    fun getBaseUrl(): String = FlipboardManager.instance.flapBaseUrl

    /** The base URL this build was made with. */
    fun getDefaultBaseUrl(): String = AppManager.instance.appContext.getString(R.string.flap_base_url)

    /**
     * Lets the user type another base URL, or go back to the build's one. [onChanged] runs after
     * either; the API client is rebuilt for the new URL on its next call.
     */
    fun showBaseUrlPicker(context: Context, onChanged: () -> Unit) {
        val input = EditText(context).apply {
            setSingleLine()
            setText(getBaseUrl())
        }
        AlertDialog.Builder(context)
            .setTitle("Flap base URL")
            .setView(input)
            .setPositiveButton("Save") { _, _ ->
                val url = input.text.toString().trim()
                // Only a URL that the API client can be built on is kept.
                if (url.toHttpUrlOrNull() != null) {
                    FlipboardManager.instance.flapBaseUrl = url
                    onChanged()
                }
            }
            .setNeutralButton("Use default") { _, _ ->
                globalSharedPrefs.edit().remove(FlipboardManager.PREF_KEY_BASE_URL).apply()
                onChanged()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
