/*
 * Builds Retrofit clients for an ad API on top of the app's shared OkHttp client, and exposes
 * static calls that fetch section ads, post clicks, impressions and metrics, load promoted content
 * and read brand-safety keys. Two of the clients share one interceptor for common parameters and
 * one for URL tracking, and differ only in their auth interceptor; each call's fromBriefing flag
 * picks which of the two it uses. A third client targets a fixed ad API host and adds no
 * interceptors. The clients are built lazily from FlipboardManager.instance, so that must be ready
 * before the first request. The cached advertising id, its failure count and the override rotation
 * index are singleton state shared by every request.
 */
package flipboard.service

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import experiments.ExperimentHelper
import app.ext.DimensionUtils
import app.ext.subscribeOnIo
import io.reactivex.rxjava3.core.Observable
import flipboard.consent.ConsentHelper
import flipboard.gui.board.BoardHelpers
import flipboard.model.BrandSafetyKeys
import flipboard.model.FeedItemStream
import flipboard.model.FlintObject
import app.di.UnifiedIdManager
import json.JsonMapper
import json.JsonUtil
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import app.feed.FtvVideoRouter
import app.feed.LocationHelper
import app.feed.LogCategory
import util.UserAgentFormatter
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

object FlintAdService {
    /**
     * Supply an implementation that provides a User ID.
     */
    var userIdProvider: (() -> String)? = null

    /**
     * Supply an implementation that provides an app version string to send in ad requests.
     */
    var appVersionProvider: (() -> String)? = null

    /**
     * Adds the fixed parameters isFlipboardInstalled, ver and user_id_type, plus user_id and
     * app_version when their providers supply them, then sends the rewritten request on.
     */
    private val briefingAuthInterceptor by lazy {
        object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val urlBuilder = chain.request().url.newBuilder()
                urlBuilder.apply {
                    addQueryParameter("isFlipboardInstalled", "true")
                    userIdProvider?.invoke()?.let { addQueryParameter("user_id", it) }
                    addQueryParameter("ver", "0.73")
                    appVersionProvider?.invoke()?.let { addQueryParameter("app_version", it) }
                    addQueryParameter("user_id_type", "flipboard_briefing_access_token")
                }

                val parametersApplied = chain.request().newBuilder().url(urlBuilder.build())
                return chain.proceed(parametersApplied.build())
            }
        }
    }

    /**
     * Reads the user id and version name from FlipboardManager on each request, so a change of
     * user shows up on the next call without rebuilding the client.
     */
    private val flipboardAuthInterceptor by lazy {
        object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val urlBuilder = chain.request().url.newBuilder()
                urlBuilder.apply {
                    addQueryParameter("user_id", FlipboardManager.instance.user.id)
                    addQueryParameter("ver", FlipboardManager.instance.deviceInfo.versionName)
                }

                val requestWithParameters = chain.request().newBuilder().url(urlBuilder.build())
                return chain.proceed(requestWithParameters.build())
            }
        }
    }

    /**
     * Interceptors run in the order they are added, so common parameters go on first, auth
     * parameters second, and the tracker records the URL with all of them applied.
     */
    private val briefingClient: FlintApi by lazy {
        val builder = FlipboardManager.instance.networkManager.httpClient.newBuilder()
        builder.interceptors().apply {
            add(commonHeadersInterceptor)
            add(briefingAuthInterceptor)
            add(trackingInterceptor)
        }
        createClientBuilder(builder.build()).build().create(FlintApi::class.java)
    }

    private val flipboardClient: FlintApi by lazy {
        val builder = FlipboardManager.instance.networkManager.httpClient.newBuilder()
        builder.interceptors().apply {
            add(commonHeadersInterceptor)
            add(flipboardAuthInterceptor)
            add(trackingInterceptor)
        }
        createClientBuilder(builder.build()).build().create(FlintApi::class.java)
    }

    /**
     * Uses a fixed base URL instead of BriefingConfig, and adds none of the common, auth or
     * tracking interceptors.
     */
    private val adApiClient: FlintApi by lazy {
        val builder = FlipboardManager.instance.networkManager.httpClient.newBuilder()
        createClientBuilder(builder.build(), "https://adapi.service.example/")
            .build()
            .create(FlintApi::class.java)
    }

    /**
     * When set and it returns non-null, fetchSectionAds returns its observable instead of querying
     * the network.
     */
    private var fallbackAdProvider: (() -> Observable<FlintObject>?)? = null
    private var adOverride: ((url: String) -> Observable<FlintObject>?)? = null
    private var adEventOverride: ((adId: String, event: String) -> Observable<FlintObject>?)? = null
    /**
     * Grows by one on each fetchSectionAds call while ad overrides are configured, and is taken
     * modulo the override count to pick the next one.
     */
    private var overrideIndex = 0
    private var advertisingId: String? = null
    private var limitAdTracking: Boolean = false
    // Number of failed advertising id lookups; no more lookups are made after 3 failures.
    private var advertisingRetryCount = 0

    /**
     * A 10 MiB disk cache in a private app directory, which lets fetchBrandSafetyKeys answer from
     * stored responses.
     */
    private val brandSafetyClient: OkHttpClient by lazy {
        val builder = FlipboardManager.instance.networkManager.httpClient.newBuilder()
        val cacheDir = FlipboardManager.instance.appContext.getDir("brand-safety-cache", Context.MODE_PRIVATE)
        val cache = Cache(cacheDir, 10L * 1024 * 1024) // 10 MiB
        builder.cache(cache)
        builder.build()
    }

    /**
     * fromBriefing true selects the client with briefing auth parameters; false selects the one
     * with the Flipboard user id and version.
     */
    private fun getClient(fromBriefing: Boolean): FlintApi {
        return if (fromBriefing) {
            briefingClient
        } else {
            flipboardClient
        }
    }

    /**
     * Common query parameters interceptor for both ad API clients.
     */
    private val commonHeadersInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val urlBuilder = chain.request().url.newBuilder()
            urlBuilder.apply {
                // Standard parameters
                addQueryParameter("locale", Locale.getDefault().toString())
                addQueryParameter("device", FlipboardManager.instance.deviceInfo.deviceName)
                addQueryParameter("model", FlipboardManager.instance.deviceInfo.model)
                addQueryParameter("udid", FlipboardManager.instance.udid)
                addQueryParameter("os_version", "${Build.VERSION.RELEASE}/${Build.VERSION.SDK_INT}")

                // If we need to get the advertising id (but only if the advertising retry count is less than 3)
                if (advertisingId == null && advertisingRetryCount < 3) {
                    try {
                        val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(FlipboardManager.instance.context)
                        if (advertisingInfo != null) {
                            advertisingId = advertisingInfo.id
                            limitAdTracking = advertisingInfo.isLimitAdTrackingEnabled
                        }
                    } catch (e: Exception) {
                        // Play Services not available
                        if (LogCategory.main.isEnabled) Log.w(LogCategory.tag, "Play Services not available", e)
                        advertisingRetryCount++
                    }
                }

                // Append the advertising id if it's available
                advertisingId?.let {
                    // When ad tracking is limited, an all-zero id is sent instead of the real one.
                    if (!limitAdTracking) {
                        addQueryParameter("advertising_id", it)
                    } else {
                        addQueryParameter("advertising_id", UUID(0, 0).toString())
                    }
                    addQueryParameter("limit_ad_tracking", limitAdTracking.toString())
                }
            }

            val requestWithParameters = chain.request().newBuilder().url(urlBuilder.build())
            // The User-Agent header is replaced only when userAgentInfo returns a non-null first
            // element; otherwise the header stays as it was.
            val userAgentPair = DimensionUtils.userAgentInfo(FlipboardManager.instance.appContext)
            userAgentPair.first?.let { defaultUserAgentString ->
                requestWithParameters.header(
                    "User-Agent",
                    UserAgentFormatter.formatFlipboardAndroidUserAgent(defaultUserAgentString)
                )
            }

            return chain.proceed(requestWithParameters.build())
        }
    }

    /**
     * Reports each URL to the network tracker and passes the request through unchanged.
     */
    private val trackingInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            FlipboardManager.instance.networkTracker.trackNetworkUrl(request.url.toString())
            return chain.proceed(request)
        }
    }

    private fun createClientBuilder(client: OkHttpClient, url: String? = null): Retrofit.Builder {
        return Retrofit.Builder().apply {
            addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            client(client)
            val baseUrl = url ?: BriefingConfig.defaultBaseUrl
            baseUrl(if (!baseUrl.endsWith("/")) "$baseUrl/" else baseUrl)
            addConverterFactory(GsonConverterFactory.create(JsonMapper.mapper()))
        }
    }

    @JvmStatic
    fun fetchAd(value: String, revision: Long, fromBriefing: Boolean): Observable<FlintObject> {
        // The field is copied to a local so it can be null-checked and then called.
        val oAdOverride = adOverride
        if (oAdOverride != null) {
            val observableFromAdOverride = oAdOverride(value)
            if (observableFromAdOverride != null) {
                return observableFromAdOverride
            }
        }
        // Without an override that returns non-null, the click is posted with the list of running
        // experiments.
        return getClient(fromBriefing).postClick(value, revision, ExperimentHelper.getRunningExperimentsList())
    }

    @JvmStatic
    fun fetchAdForEvent(value: String, event: String, revision: Long, fromBriefing: Boolean, pulseId: String?): Observable<FlintObject> {
        // Same override pattern as fetchAd, but the hook is given both the ad value and the event.
        val oAdEventOverride = adEventOverride
        if (oAdEventOverride != null) {
            val observableFromEventOverride = oAdEventOverride(value, event)
            if (observableFromEventOverride != null) {
                return observableFromEventOverride
            }
        }
        return getClient(fromBriefing).postImpression(value, event, revision, pulseId, ExperimentHelper.getRunningExperimentsList())
    }

    @JvmStatic
    fun sendMetric(
        metric: String,
        startTimestamp: Long,
        endTimestamp: Long,
        tweenTime: Int?,
        remarqueId: Int?,
        filledRequests: Int?,
        fromBriefing: Boolean,
    ): Observable<FlintObject> {
        // Unlike fetchAd and fetchAdForEvent, this call has no override hook and always goes to
        // the network.
        return getClient(fromBriefing).postMetric(
            metric,
            startTimestamp,
            endTimestamp,
            tweenTime,
            remarqueId,
            filledRequests,
            ExperimentHelper.getRunningExperimentsList()
        )
    }

    @JvmStatic
    fun fetchSectionAds(
        sectionId: String,
        pageId: String?,
        periphery: List<String>?,
        pageItemCount: Int,
        ad: String?,
        event: String?,
        referenceTimestamp: Long?,
        refreshRate: Int?,
        device: String?,
        isAnonymous: Boolean?,
        fromBriefing: Boolean,
        loadAfterFirstTimeUsed: Boolean,
        extras: Map<String, Any>?,
        adsEnabled: Boolean = true,
        sectionName: String? = null
    ): Observable<FlintObject> {
        val appConfig = BriefingConfig
        // Rotates through a comma-separated override list. With "a,b,c" and overrideIndex 4, 4 % 3
        // = 1 picks "b" and the index becomes 5. When adOverrides is null, overrideValue is null
        // and the index does not change.
        val overrideValue = appConfig.adOverrides?.let {
            // Circulate through different ad overrides
            val appConfigAdOverrides = it.split(",")
            val adOverride = appConfigAdOverrides[overrideIndex % appConfigAdOverrides.size]
            val log = AdLogging.log
            if (log.isEnabled) {
                Log.d(
                    if (log === LogCategory.main) LogCategory.tag else "${LogCategory.tag}: ${log.name}",
                    "ad override: $adOverride"
                )
            }
            overrideIndex++
            adOverride
        }
        val sessionId = appConfig.sessionId
        // adsPolicy is null only when FtvVideoRouter reports logged out and adsEnabled is true; in
        // every other case it is "never".
        val adsPolicy = if (FtvVideoRouter.isLoggedOut() && adsEnabled) {
            null
        } else {
            "never"
        }
        val userId = FlipboardManager.instance.networkManager.userId
        val consentHelper = ConsentHelper
        val ccpaConsent = consentHelper.getCCPAConsent()
        val gdprConsent = consentHelper.getGDPRConsent()
        val geoLat = LocationHelper.lastLocation?.latitude
        val geoLon = LocationHelper.lastLocation?.longitude
        val oAdEventOverride = adEventOverride
        // The event override runs only for its side effects when ad, event and referenceTimestamp
        // are all non-null; its returned observable is discarded and the query still goes ahead.
        if (oAdEventOverride != null && ad != null && event != null && referenceTimestamp != null) {
            oAdEventOverride(ad, event)
        }
        val oFallbackProvider = fallbackAdProvider
        // A non-null fallback ad short-circuits the call, so no network query is made and the
        // debug logging below is skipped.
        if (oFallbackProvider != null) {
            val fallbackAd = oFallbackProvider()
            if (fallbackAd != null) {
                return fallbackAd
            }
        }
        val sectionAds = getClient(fromBriefing).postQuery(
            sectionId,
            pageId,
            periphery,
            pageItemCount,
            overrideValue,
            sessionId,
            ad,
            event,
            referenceTimestamp,
            refreshRate,
            userId,
            device,
            isAnonymous,
            adsPolicy,
            ExperimentHelper.getRunningExperimentsList(),
            loadAfterFirstTimeUsed,
            ccpaConsent,
            sectionName,
            gdprConsent,
            extras?.let { BoardHelpers.encodeExtras(it) },
            geoLat,
            geoLon,
            UnifiedIdManager.getUnifiedIdsStringForFlint()
        )
        // When the current user id is in the config's debugUsers list, each received ad is logged
        // as JSON. Ads that cannot be turned into JSON are not logged.
        return sectionAds.doOnNext {
            if (AppConfig.get().debugUsers.contains(FlipboardManager.instance.user.id)) {
                val json = JsonUtil.toJson(it)
                if (json != null) {
                    LogCategory.main.log("Flint Ad Received - $json")
                }
            }
        }
    }

    @JvmStatic
    fun fetchPromotedAds(id: CharSequence, promoSectionId: CharSequence?,
                         filter: CharSequence?, lang: CharSequence?,
                         gateway: Int = 0
    ): Observable<FeedItemStream> {
        // Always goes through adApiClient, whatever the caller's context, so these requests carry
        // none of the common, auth or tracking query parameters.
        return adApiClient.getAdContentUrl(id, promoSectionId, filter, lang, gateway)
    }

    fun fetchBrandSafetyKeys(url: String): Observable<BrandSafetyKeys?> {
        // Only accept cached data if it's up to 30 days old.
        val cacheControl = CacheControl.Builder()
            .maxStale(30, TimeUnit.DAYS)
            .build()
        // The Call is created as soon as this method runs, but execute only happens on the IO
        // scheduler when the observable is subscribed.
        val okHttpCall: Observable<Call> = Observable.just(
            brandSafetyClient.newCall(
                Request.Builder()
                    .cacheControl(cacheControl)
                    .url(url)
                    .build()
            )
        )
        return subscribeOnIo(okHttpCall).map { okHttpCall ->
            okHttpCall.execute().use { response ->
                JsonMapper.fromJson(
                    response.body?.byteStream(),
                    BrandSafetyKeys::class.java
                )
            }
        }
    }
}
