package app.di

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import flipboard.service.GlobalPrefs
import java.util.Locale

/**
 * The app's locale: the system's, unless an override (a language tag such as "fr-FR") is stored.
 * The override is applied through AppCompat, which recreates the open activities in it.
 */
object LocaleManager {
    private const val PREF_KEY_LOCALE_OVERRIDE = "pref_key_locale_override"

    /** The stored override as a language tag, or null when the app follows the system locale. */
    fun getLocaleOverride(): String? =
        GlobalPrefs.getGlobalSharedPrefs().getString(PREF_KEY_LOCALE_OVERRIDE, null)

    /** The device's own locale, whatever the app uses. */
    fun getSystemLocale(): Locale = Resources.getSystem().configuration.locales[0]

    /** The locale the app runs in: the override if one is stored, else the system locale. */
    fun getEffectiveLocale(): Locale =
        getLocaleOverride()?.let { Locale.forLanguageTag(it) } ?: getSystemLocale()

    /**
     * Lists "follow system" and every locale the device knows, by tag; a pick is stored and applied,
     * then [onPicked] runs.
     */
    fun showLocalePicker(context: Context, onPicked: () -> Unit) {
        val locales = Locale.getAvailableLocales()
            .filter { it.language.isNotEmpty() }
            .sortedBy { it.toLanguageTag() }
        val labels = listOf("(Follow system locale)") +
            locales.map { "${it.toLanguageTag()} - ${it.getDisplayName(it)}" }
        AlertDialog.Builder(context)
            .setTitle("Locale Override")
            .setItems(labels.toTypedArray()) { _, which ->
                setLocaleOverride(if (which == 0) null else locales[which - 1].toLanguageTag())
                onPicked()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun setLocaleOverride(languageTag: String?) {
        GlobalPrefs.getGlobalSharedPrefs().edit().apply {
            if (languageTag == null) remove(PREF_KEY_LOCALE_OVERRIDE) else putString(PREF_KEY_LOCALE_OVERRIDE, languageTag)
        }.apply()
        if (languageTag == null) {
            Locale.setDefault(getSystemLocale())
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        } else {
            applyLocaleOverride()
        }
    }

    /**
     * Makes the app run in the stored override, if there is one; the app calls this again when it
     * starts. With none, the locale is left as the system set it.
     */
    fun applyLocaleOverride() {
        val languageTag = getLocaleOverride() ?: return
        Locale.setDefault(Locale.forLanguageTag(languageTag))
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(languageTag))
    }
}
