/*
 * Tracks an HTML ad shown in a WebView. create returns null when OMID is inactive or when building
 * the session throws, and it logs the exception.
 */
package app.ads

import android.webkit.WebView

class WebViewAdSession private constructor(adWebView: WebView) : AdTracker() {
    override val session = OmidManager.createWebSession(adWebView)

    companion object {
        fun create(adWebView: WebView) =
            try {
                if (OmidManager.isActive) WebViewAdSession(adWebView)
                else null
            } catch (e: Exception) {
                OmidManager.logger.invoke(e, null)
                null
            }
    }
}
