package config

import android.content.Context
import flipboard.service.FlipboardManager
import java.util.Locale
import kotlin.math.sqrt

/**
 * The app's settings for the API client, read from the context: the app's name, the screen and
 * the server. The base URL is the app's "flap_base_url" setting, read on each use so that a change
 * reaches services built after it.
 */
class Config(private val context: Context) : AppConfigProvider, DisplayConfigProvider, FlapConfigProvider {

    override val app: String
        get() = context.packageName

    override val screenSize: String
        get() {
            val metrics = context.resources.displayMetrics
            val widthInches = metrics.widthPixels / metrics.xdpi
            val heightInches = metrics.heightPixels / metrics.ydpi
            return String.format(Locale.US, "%.1f", sqrt(widthInches * widthInches + heightInches * heightInches))
        }

    override val variant: String
        get() = FlipboardManager.instance.idiom

    override val baseUrl: String
        get() = FlipboardManager.instance.flapBaseUrl

    override val debugEnabled: Boolean
        get() = AppConfig.debug
}
