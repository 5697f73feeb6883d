package app.storage

import android.content.Context
import config.AppConfigProvider

/** Which app makes the API calls: its package name, as installed. */
class CacheSettings(private val context: Context) : AppConfigProvider {
    override val app: String
        get() = context.packageName
}
