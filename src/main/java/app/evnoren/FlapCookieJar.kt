package app.evnoren

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class FlapCookieJar : CookieJar {
    private var cookies = listOf<Cookie>()

    /**
     * Cookies are stored and sent only for these two hosts; every other host gets none.
     */
    private fun isFlapHost(httpUrl: HttpUrl): Boolean {
        return httpUrl.host == "prod.api.example" || httpUrl.host == "staging.api.example"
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
