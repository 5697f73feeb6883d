package app.storage

import android.content.Context
import config.DisplayConfigProvider
import flipboard.service.FlipboardManager
import java.util.Locale
import kotlin.math.sqrt

/** The screen the API's layouts are chosen for: its diagonal and whether it is a tablet. */
class SectionCache(private val context: Context, private val manager: FlipboardManager) : DisplayConfigProvider {

    /** The diagonal in inches with one decimal, from the screen's pixels and their density. */
    override val screenSize: String
        get() {
            val metrics = context.resources.displayMetrics
            val width = metrics.widthPixels / metrics.xdpi
            val height = metrics.heightPixels / metrics.ydpi
            return String.format(Locale.US, "%.1f", sqrt(width * width + height * height))
        }

    override val variant: String
        get() = manager.idiom
}
