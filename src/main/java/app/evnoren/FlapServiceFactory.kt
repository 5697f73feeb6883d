/*
 * Builds the Retrofit FlapService and the interceptor that decorates its requests.
 * createInterceptor wraps interceptRequest, which rewrites each outgoing URL with locale, display,
 * app and user parameters and fills the {uid} path segment. createService derives a client from
 * the given OkHttpClient, adds this factory's cookie jar and the two supplied interceptors, then
 * binds the client to the configured base URL. Every service created by one factory instance
 * shares the same FlapCookieJar.
 */
package app.evnoren

import config.AppConfigProvider
import config.DisplayConfigProvider
import config.FlapConfigProvider
import config.LocaleProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Converter
import retrofit2.Retrofit
import flipboard.service.GlobalPrefs
import network.ApiResultCallAdapterFactory
import user.UserInfoProvider

class FlapServiceFactory {

    private val cookieJar = FlapCookieJar()

    private fun interceptRequest(
        flapConfigProvider: FlapConfigProvider,
        userInfoProvider: UserInfoProvider,
        localeProvider: LocaleProvider,
        displayConfigProvider: DisplayConfigProvider,
        appConfigProvider: AppConfigProvider,
        chain: Interceptor.Chain
    ): Response {
        val url = chain.request().url
        val useruid = url.queryParameter("userid")
        // A new id is made for each request; the same value goes into the jobid parameter and, in
        // debug mode, into the jaeger-debug-id header, so both identify one call.
        val jobId = RandomIdGenerator.generateId()
        val newUrl = url.newBuilder().apply {
            if (url.queryParameter("lang") == null) {
                setQueryParameter("lang", localeProvider.language)
            }

            // Always override with the current locale
            setQueryParameter("locale_cg", localeProvider.locale)

            setQueryParameter("screensize", displayConfigProvider.screenSize)
            setQueryParameter("variant", displayConfigProvider.variant)
            setQueryParameter("app", appConfigProvider.app)
            // Only filled when absent, so an explicit userid such as the one shareWithComment
            // passes is kept.
            if (useruid == null) {
                setQueryParameter("userid", userInfoProvider.userId)
            }
            setQueryParameter("jobid", jobId)

            setQueryParameter("tuuid", userInfoProvider.tuuid)

            // Add uid
            if (url.pathSegments.indexOf("{uid}") >= 0) {
                val uid = useruid ?: userInfoProvider.userId
                setPathSegment(url.pathSegments.indexOf("{uid}"), uid)
            }
        }.build()

        val request = chain.request().newBuilder().apply {
            url(newUrl)
            // Custom header used by Jaeger
            if (flapConfigProvider.debugEnabled) {
                header("jaeger-debug-id", "${userInfoProvider.deviceId}-$jobId")
            }
        }.build()

        return chain.proceed(request)
    }

    fun createInterceptor(
        appConfigProvider: AppConfigProvider,
        displayConfigProvider: DisplayConfigProvider,
        localeProvider: LocaleProvider,
        flapConfigProvider: FlapConfigProvider,
        userInfoProvider: UserInfoProvider
    ) = Interceptor { chain ->
        interceptRequest(
            flapConfigProvider,
            userInfoProvider,
            localeProvider,
            displayConfigProvider,
            appConfigProvider,
            chain
        )
    }

    fun createService(
        okHttpClient: OkHttpClient,
        flapConfigProvider: FlapConfigProvider,
        flapUrlInterceptor: Interceptor,
        sharedDataInterceptor: Interceptor,
        converterFactories: Set<@JvmSuppressWildcards Converter.Factory>
    ): FlapService {

        val config = GlobalPrefs

        val baseUrl = flapConfigProvider.baseUrl

        val interceptors = listOf<Interceptor>(
            flapUrlInterceptor,
            sharedDataInterceptor
        )
        // Inside the builder's apply block, this refers to the builder, so the factory is aliased
        // to reach its own cookieJar field.
        val flapNetworking1 = this

        val okhttp = okHttpClient.newBuilder().apply {
            flapNetworking1.cookieJar?.let {
                cookieJar(it)
            }
            // These are added after any application interceptors the base client already has, in
            // list order, so flapUrlInterceptor sees each request before sharedDataInterceptor.
            interceptors().addAll(interceptors)
        }.build()

        // Retrofit rejects a base URL without a trailing slash, so one is appended when missing; a
        // base ending in api becomes api/.
        val retrofit = Retrofit.Builder().apply {
            client(okhttp)

            // Url
            if (!baseUrl.endsWith("/")) baseUrl("$baseUrl/")
            else baseUrl(baseUrl)

            // Converter
            converterFactories.forEach {
                addConverterFactory(it)
            }

            // Call Adapter
            addCallAdapterFactory(ApiResultCallAdapterFactory())
        }.build()

        return retrofit.create(FlapService::class.java)
    }
}
