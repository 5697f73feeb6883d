package app.storage

import app.di.LocaleManager
import config.LocaleProvider

/** The language and locale the app runs in (a stored override wins over the system's). */
class FeedCache : LocaleProvider {
    override val language: String
        get() = LocaleManager.getEffectiveLocale().language

    override val locale: String
        get() = LocaleManager.getEffectiveLocale().toString()
}
