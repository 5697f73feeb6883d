package flipboard.service

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import flipboard.app.R
import java.util.UUID

/**
 * Settings of the ad service: its base URL and the debug overrides sent with ad queries. All of
 * them are kept in the app-wide preferences; a blank override is stored as none.
 */
object BriefingConfig {
    const val PREF_KEY_BASE_URL = "flint_base_url"
    const val PREF_KEY_AD_OVERRIDE = "flint_ad_override"
    const val PREF_KEY_ORDER_OVERRIDE = "flint_order_override"

    /** The ad server's base URL: the "flint_base_url" preference, else the string resource. */
    var defaultBaseUrl: String
        get() = globalSharedPrefs.getString(PREF_KEY_BASE_URL, null)
            ?: AppManager.instance.appContext.getString(R.string.flint_base_url)
        set(value) {
            globalSharedPrefs.edit().putString(PREF_KEY_BASE_URL, value).apply()
        }

    /** Ads to ask for instead of the server's choice, as a comma-separated list; null for none. */
    var adOverrides: String?
        get() = globalSharedPrefs.getString(PREF_KEY_AD_OVERRIDE, null)
        set(value) = store(PREF_KEY_AD_OVERRIDE, value)

    var orderOverride: String?
        get() = globalSharedPrefs.getString(PREF_KEY_ORDER_OVERRIDE, null)
        set(value) = store(PREF_KEY_ORDER_OVERRIDE, value)

    /** Made once per process, so every ad query of one app run carries the same id. */
    val sessionId: String = UUID.randomUUID().toString()

    fun editAdOverride(context: Context, onChanged: () -> Unit) {
        edit(context, "Ad override", adOverrides, onChanged) { adOverrides = it }
    }

    fun editOrderOverride(context: Context, onChanged: () -> Unit) {
        edit(context, "Order override", orderOverride, onChanged) { orderOverride = it }
    }

    internal fun store(key: String, value: String?) {
        globalSharedPrefs.edit().apply {
            if (value.isNullOrBlank()) remove(key) else putString(key, value.trim())
        }.apply()
    }

    /** A text field with the current value; Save stores it, Clear removes it. */
    internal fun edit(context: Context, title: String, current: String?, onChanged: () -> Unit, save: (String?) -> Unit) {
        val input = EditText(context).apply {
            setSingleLine()
            setText(current.orEmpty())
        }
        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("Save") { _, _ ->
                save(input.text.toString())
                onChanged()
            }
            .setNeutralButton("Clear") { _, _ ->
                save(null)
                onChanged()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
