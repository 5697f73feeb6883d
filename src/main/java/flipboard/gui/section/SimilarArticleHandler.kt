/*
 * Fetches stories related to a feed item after a timer-supplied delay and passes the first usable
 * one to an insert callback. tryInsertSimilarArticle builds a single Rx chain: it waits, loads and
 * parses the feed on IO, drops filtered or duplicate items, and then, on the main thread, adjusts
 * ad targeting, calls the handler and records the item. Only one chain is kept in
 * similarDisposable; starting another or calling cancel disposes it. insertedItems and
 * section.similarItems remember what was added, so later lookups avoid repeats.
 */
package flipboard.gui.section

import flipboard.model.FeedItem
import flipboard.service.AppManager
import flipboard.service.Section
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.HashSet
import java.util.concurrent.TimeUnit
import json.JsonIterators
import json.JsonMapper
import rx.ObserverAdapter
import timing.SimilarArticleTimer
import toolbox.NullMarker
import app.ext.isNonEmpty
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.feed.LogCategory
import app.feed.NativeAdHelper

class SimilarArticleHandler(
    private val section: Section,
    private val articleInsertHandler: (FeedItem) -> Unit,
) {
    /**
     * Cleared by doFinally when the chain completes, fails or is disposed, so a non-null value
     * means a lookup is still pending.
     */
    private var similarDisposable: Disposable? = null
    /**
     * Items this handler has inserted; a feed item found here is not used to trigger another
     * lookup. The set is kept until clearInserted.
     */
    private val insertedItems = HashSet<FeedItem>()
    private val log = LogCategory.create(SimilarArticleHandler::class.java.simpleName)

    /**
     * AMP items are matched by sourceAMPURL and all other items by sourceURL, against both the
     * section's items and earlier similar inserts; for example, an AMP item with URL X is a
     * duplicate if any such item has sourceAMPURL X.
     */
    private fun isDuplicateArticle(item: FeedItem): Boolean {
        when {
            item.isAMP() -> {
                if (section.items.any { it.sourceAMPURL == item.sourceAMPURL }) {
                    return true
                }
                if (section.similarItems
                        .any { it.sourceAMPURL == item.sourceAMPURL }
                ) {
                    return true
                }
            }
            else -> {
                if (section.items.any { it.sourceURL == item.sourceURL }) {
                    return true
                }
                if (section.similarItems.any { it.sourceURL == item.sourceURL }) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Streams the response body as FeedItems, keeps only groups with children and emits each
     * group's children as one list.
     */
    private fun loadSimilarStories(remoteId: String): Observable<List<FeedItem>> {
        val request = AppManager.instance.flap.api.getUpdatedFeed(remoteId)
        val requestOnIo = subscribeOnIo(request)
        val result = requestOnIo
            .flatMap { body ->
                val items = JsonMapper.iterate(
                    body.byteStream(),
                    FeedItem::class.java
                )
                Observable.fromIterable(JsonIterators.toIterable(items))
            }
            .filter { it.isGroup && it.items.isNonEmpty() }.map { it.items.orEmpty() }
        return result
    }

    private fun isInserted(item: FeedItem): Boolean {
        return insertedItems.contains(item)
    }

    fun clearInserted() {
        insertedItems.clear()
    }

    fun cancel(shouldCancel: Boolean) {
        if (shouldCancel) {
            log.info("Canceling similar article insertion")
            similarDisposable?.dispose()
        }
    }

    /**
     * Attempts to insert an article similar to [feedItem] into the section. Results are observed on the main thread.
     */
    fun tryInsertSimilarArticle(
        feedItem: FeedItem,
    ) {
        val sectionLink = feedItem.moreStoriesUserSectionLink
        val remoteid = sectionLink?.remoteid
        // Without a remote id in the more-stories link there is nothing to fetch.
        if (remoteid.isNullOrEmpty()) {
            log.info("No provided section links to retrieve similar stories.")
        } else {
            val delaySeconds = SimilarArticleTimer.delaySeconds()
            // A negative delay skips the lookup, and so does a feed item that was itself inserted
            // by this handler, which keeps insertions from chaining.
            if (delaySeconds >= 0 && !isInserted(feedItem)) {
                // Disposing any pending chain first means only the latest request can insert.
                similarDisposable?.dispose()
                val delayed = Observable.just(remoteid).delay(
                    delaySeconds,
                    TimeUnit.SECONDS
                )
                val stories = delayed.flatMap { loadSimilarStories(it) }
                // Rx streams cannot carry null, so a marker stands in for "nothing to insert" and is filtered out.
                @Suppress("UNCHECKED_CAST")
                val firstNewItem = stories.map { items ->
                    val toInsert = ArrayList<FeedItem>()
                    // Each candidate is checked against the sync filter and for duplicates; only
                    // the first survivor is emitted, so [duplicate, filtered, A, B] yields A.
                    for (item in items) {
                        if (AppManager.instance.syncService
                                .isItemFiltered(item, true) || isDuplicateArticle(item)
                        ) {
                            continue
                        }
                        toInsert.add(item)
                    }
                    toInsert.firstOrNull() ?: NullMarker.value()
                }.filter { it != NullMarker.value() } as Observable<FeedItem>
                val onMainThread = observeOnMainThread(firstNewItem)
                // The observer returned by subscribeWith is stored so that cancel or a later call
                // can dispose it.
                similarDisposable = onMainThread
                    .doOnNext { item ->
                        val dfpHints = section.meta.adHints
                        // Targeting changes only when the item has a source domain and the section
                        // has ad hints with a DFP unit whose kvs map exists.
                        if (item.sourceDomain != null && dfpHints != null) {
                            val dfpUnit = NativeAdHelper.findDfpUnit(dfpHints)
                            if (dfpUnit != null) {
                                val dfpKvs = dfpUnit.kvs
                                if (dfpKvs != null) {
                                    // Include source domain in publisher targeting.
                                    val kvs = dfpKvs["source_domains"] as? List<Any?> ?: ArrayList()
                                    val sourceDomains = when {
                                        !kvs.contains(item.sourceDomain) -> {
                                            kvs + item.sourceDomain
                                        }
                                        else -> kvs
                                    }
                                    // The map is copied and then reassigned, so the unit's kvs
                                    // changes as a whole.
                                    val key = dfpKvs.toMutableMap()
                                    key["source_domains"] = sourceDomains
                                    dfpUnit.kvs = key
                                }
                            }
                        }
                        log.info("Attempting to insert similar feed item: " + item.title)
                        // If the handler throws, the chain errors before the item is recorded, so
                        // it is neither marked as inserted nor treated as a duplicate later.
                        articleInsertHandler(item)
                        insertedItems.add(item)
                        // Adding the item to similarItems lets isDuplicateArticle reject its URL
                        // in later lookups.
                        section.similarItems.add(item)
                    }.doFinally { similarDisposable = null }
                    .subscribeWith(ObserverAdapter())
            }
        }
    }

}
