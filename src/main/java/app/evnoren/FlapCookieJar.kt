package app.evnoren

import flipboard.service.FlipboardManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class FlapCookieJar : CookieJar {
    private var cookies = listOf<Cookie>()

    /**
     * Cookies are stored and sent only for the API host (the host of the "flap_base_url" setting,
     * production or staging); every other host gets none.
     */
    private fun isFlapHost(httpUrl: HttpUrl): Boolean {
        return httpUrl.host == FlipboardManager.instance.flapBaseUrl.toHttpUrlOrNull()?.host
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (isFlapHost(url)) {
            // Each response from these hosts replaces the whole stored list rather than merging by
            // cookie name.
            this.cookies = cookies
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return if (isFlapHost(url)) cookies else emptyList()
    }
}
