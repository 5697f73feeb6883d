package util

import flipboard.service.FlipboardManager

/**
 * Builds the User-Agent the app sends to its own services: the platform's agent followed by the
 * app's name and version.
 */
object UserAgentFormatter {
    /** For example "Mozilla/5.0 (Linux; Android 14; ...) ... MyApp/4.3.2". */
    @JvmStatic
    fun formatFlipboardAndroidUserAgent(defaultUserAgent: String): String {
        val manager = FlipboardManager.instance
        val context = manager.appContext
        // The label may hold spaces; a product token may not.
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
            .replace(Regex("\\s+"), "")
            .ifEmpty { context.packageName }
        return "$defaultUserAgent $appName/${manager.deviceInfo.versionName}"
    }
}
