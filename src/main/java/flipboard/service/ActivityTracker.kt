package flipboard.service

import app.ext.subscribeOnIo
import app.rx.ActionCallback
import app.rx.EventBus
import flipboard.model.Ad
import flipboard.model.FlintObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong

/**
 * Reports what happens to ads: impressions and clicks go to the ad service ([FlintAdService]),
 * metric values (the [flipboard.model.AdMetricValues] of an item) to its metric endpoint, and the
 * ad's third-party tracking URLs are fetched with a plain GET through the app's HTTP client.
 * Every request runs in the background and its result is dropped; failures never reach the caller.
 */
object ActivityTracker {

    /** The events an ad reports to the ad service; [value] is the event name it is sent under. */
    enum class AdEventType(val value: String) {
        IMPRESSION("impression"),
        SKIPPED("skipped")
    }

    /** An ad together with the asset chosen to show it. */
    data class AdInfo(val ad: Ad?, val asset: Ad.Asset?)

    /**
     * Each ad an event was tracked for (impressions, and metrics sent with notify set), so views can
     * count the events of their own ad.
     */
    val adEventSubject = EventBus<Ad>()

    /** Sent with each impression and click; counts up with every event so the ad server can order them. */
    private val revision = AtomicLong()

    /**
     * Sends an ad event: the event [value] to the ad service and a GET to each of [trackingUrls].
     * An impression marks the ad as logged.
     */
    fun trackAdEvent(value: String?, type: AdEventType, trackingUrls: List<String>?, fromBriefing: Boolean, ad: Ad?, pulseId: String?) {
        if (value != null) {
            FlintAdService.fetchAdForEvent(value, type.value, revision.incrementAndGet(), fromBriefing, pulseId)
                .subscribeOnIo()
                .subscribe(ActionCallback<FlintObject>())
        }
        trackingUrls?.forEach { trackUrl(it) }
        if (ad != null) {
            if (type == AdEventType.IMPRESSION) {
                ad.impressionLogged = true
            }
            adEventSubject.post(ad)
        }
    }

    /**
     * Sends a click on an ad: [clickValue] to the ad service and a GET to each of [clickTrackingUrls].
     */
    fun trackAdClick(clickValue: String?, clickTrackingUrls: List<String>?, ad: Ad?, fromBriefing: Boolean) {
        if (clickValue != null) {
            FlintAdService.fetchAd(clickValue, revision.incrementAndGet(), fromBriefing)
                .subscribeOnIo()
                .subscribe(ActionCallback<FlintObject>())
        }
        clickTrackingUrls?.forEach { trackUrl(it) }
    }

    /**
     * Sends one metric value (flip, click, display...) of an item to the ad service's metric
     * endpoint, stamped with the current time. With [notify] the [ad] it belongs to is also posted
     * on [adEventSubject]. A null value sends nothing.
     */
    fun trackAdMetric(value: String?, ad: Ad?, notify: Boolean, fromBriefing: Boolean) {
        if (value == null) return
        val now = System.currentTimeMillis()
        FlintAdService.sendMetric(value, now, now, null, null, null, fromBriefing)
            .subscribeOnIo()
            .subscribe(ActionCallback<FlintObject>())
        if (notify && ad != null) {
            adEventSubject.post(ad)
        }
    }

    /**
     * Sends the viewed metric [value] for a view that lasted [durationMs] and ended now.
     * [filledRequests] and [tweenTime] go to the metric fields of the same names.
     */
    fun trackViewDuration(value: String, durationMs: Long, filledRequests: Int?, tweenTime: Int?, fromBriefing: Boolean) {
        val end = System.currentTimeMillis()
        FlintAdService.sendMetric(value, end - durationMs, end, tweenTime, null, filledRequests, fromBriefing)
            .subscribeOnIo()
            .subscribe(ActionCallback<FlintObject>())
    }

    /** Fetches a tracking URL with a GET and discards the response. */
    private fun trackUrl(url: String) {
        val request = try {
            Request.Builder().url(url).get().build()
        } catch (e: IllegalArgumentException) {
            AdLogging.log.log("invalid tracking url: $url")
            return
        }
        FlipboardManager.instance.networkManager.httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AdLogging.log.log("tracking url failed: $url $e")
            }

            override fun onResponse(call: Call, response: Response) {
                response.close()
            }
        })
    }
}
