package flipboard.service

import android.content.Context
import ads.AdOptions
import app.ext.subscribeOnIo
import app.ext.observeOnMainThread
import app.feed.LogCategory
import extensions.AdEventBus
import flipboard.gui.FloatingViewCoordinator
import flipboard.model.Ad
import flipboard.model.FlintObject
import io.reactivex.rxjava3.disposables.Disposable
import java.util.TreeMap

/**
 * The ads of one feed. It asks the ad service ([FlintAdService]) for the section's ads, keeps the
 * ones not yet shown, and hands each to [adPlacer] once enough items have been passed
 * (`min_pages_before_shown`). The feed owns the placed ads; [placedAdsProvider] reports them by
 * list position. When the service returns no ads the feed simply has none.
 */
class FLAdManager(
    private val context: Context,
    private val fromBriefing: Boolean,
    private val adOptions: AdOptions = AdOptions(),
    private val placedAdsProvider: () -> TreeMap<Int, AdHolder>,
    private val adPlacer: (AdHolder) -> Unit,
) {
    companion object {
        val log: LogCategory = AdLogging.log
    }

    /** One ad the manager holds, waiting to be placed or placed in the feed. */
    class AdHolder(val ad: Ad) {
        /** How many items later than the ad asked for (min_pages_before_shown) it was placed. */
        var drift: Int = 0
    }

    /** What happened to an ad slot: its ad was shown, or it was reached with nothing to show. */
    enum class ImpressionEvent(val type: ActivityTracker.AdEventType) {
        IMPRESSION(ActivityTracker.AdEventType.IMPRESSION),
        SKIPPED(ActivityTracker.AdEventType.SKIPPED),
    }

    /** Ads received and not placed, in the order the service sent them. */
    private val pending = ArrayDeque<AdHolder>()
    private var request: Disposable? = null
    private var lastPlaced: AdHolder? = null
    private var itemsPassed = 0
    private var released = false

    /**
     * Places the next ad if enough items ([adOffset]) have been passed since the last one; with no
     * ad waiting it asks the service for more (one request at a time).
     */
    fun requestAds(
        section: Section,
        sectionId: String,
        widthDp: Int,
        heightDp: Int,
        lastPlacedIndex: Int,
        adOffset: Int,
        isLandscape: Boolean,
        coordinator: FloatingViewCoordinator,
        neighboringUrls: () -> List<String>,
        brandSafetyKeys: () -> List<String>,
    ) {
        if (released) return
        itemsPassed = adOffset
        if (pending.isNotEmpty()) {
            placeNextIfReady()
            return
        }
        if (request != null) return
        if (log.isEnabled) log.log("[${section.title}] request ads at $lastPlacedIndex, $adOffset items passed, ${widthDp}x$heightDp dp")
        val extras = mapOf<String, Any>(
            "width" to widthDp,
            "height" to heightDp,
            "orientation" to if (isLandscape) "landscape" else "portrait",
            "brand_safety_keys" to brandSafetyKeys(),
        )
        request = FlintAdService.fetchSectionAds(
            sectionId, null, neighboringUrls(), adOffset, null, null, null, null, null, null,
            fromBriefing, adOptions.loadAfterFirstTimeUsed, extras, adOptions.adsEnabled, section.title
        )
            .subscribeOnIo()
            .observeOnMainThread()
            .subscribe({ result: FlintObject ->
                request = null
                if (!released) {
                    if (log.isEnabled) log.log("[${section.title}] received ${result.ads.size} ads")
                    result.ads.forEach { pending.addLast(AdHolder(it)) }
                    placeNextIfReady()
                }
            }, { error ->
                request = null
                log.log("[${section.title}] ad request failed: $error")
            })
    }

    private fun placeNextIfReady() {
        val next = pending.firstOrNull() ?: return
        if (itemsPassed >= next.ad.min_pages_before_shown) {
            next.drift = itemsPassed - next.ad.min_pages_before_shown
            adPlacer(next)
        }
    }

    /** Called by the feed once [ad] is in the list. */
    fun onAdPlaced(ad: AdHolder, section: Section, coordinator: FloatingViewCoordinator) {
        pending.remove(ad)
        lastPlaced = ad
        placedAdsProvider().entries.firstOrNull { it.value === ad }?.let { coordinator.register(it.key) }
        AdEventBus.post(AdEventBus.AdEvent.Placed(ad.ad, section.sectionId))
    }

    /** The placed ads between two list positions, keyed by position. */
    fun getAdsInRange(from: Int, fromInclusive: Boolean, to: Int, toInclusive: Boolean): TreeMap<Int, AdHolder> {
        if (from > to) return TreeMap()
        return TreeMap(placedAdsProvider().subMap(from, fromInclusive, to, toInclusive))
    }

    /**
     * Takes back the placed ads past [index] that the user has not reached (the one placed last
     * stays) so they can be placed again later; returns their list positions for the feed to drop.
     */
    fun clearAdsAfter(index: Int): List<Int> {
        val cleared = placedAdsProvider().tailMap(index, false).filterValues { it !== lastPlaced }
        cleared.values.reversed().forEach { pending.addFirst(it) }
        return cleared.keys.toList()
    }

    fun trackImpression(ad: Ad, trackingUrls: List<String>?, event: ImpressionEvent) {
        ActivityTracker.trackAdEvent(ad.impressionValue, event.type, trackingUrls, fromBriefing, ad, null)
    }

    /** Forgets every ad, as when the feed is rebuilt from the start. */
    fun reset() {
        request?.dispose()
        request = null
        pending.clear()
        lastPlaced = null
        itemsPassed = 0
    }

    /** Stops for good: no more requests or placements. */
    fun release() {
        released = true
        reset()
    }
}
