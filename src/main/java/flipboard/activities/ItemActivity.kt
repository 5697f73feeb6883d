/*
 * Finds the item once in onCreate and keeps it in [item] for the later viewed event. The item
 * comes from the section's loaded items when it matches, and otherwise from the carried JSON. Each
 * visible stretch is timed between two calls: onResume stamps [shownAt], and onPause logs the time
 * since that stamp. So every pause with a known item logs its own viewed event.
 */
package flipboard.activities

import android.os.Bundle
import android.os.SystemClock
import android.webkit.WebView
import android.webkit.WebViewClient
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import json.JsonMapper
import usage.UsageEventFactory

/**
 * Shows one feed item: its article page in a web view, with the item's title as the screen title.
 * The item is named by [EXTRA_ITEM_ID] in the section [EXTRA_SECTION_ID], or carried whole in
 * [EXTRA_ITEM_JSON]. Logs the item's enter when shown and its viewed time when left.
 */
class ItemActivity : FlipboardActivity() {

    private var item: FeedItem? = null
    private var shownAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A section id that the user's sections don't contain gives a null section, and then the
        // item can only come from the JSON extra.
        val section = intent.getStringExtra(EXTRA_SECTION_ID)?.let { FlipboardManager.instance.user.findSection(it) }
        val itemId = intent.getStringExtra(EXTRA_ITEM_ID)
        // The null check on itemId keeps a missing id from matching anything. With no match, the
        // item is read from the JSON extra instead.
        val item = section?.items?.firstOrNull { itemId != null && it.id == itemId }
            ?: JsonMapper.fromJson(intent.getStringExtra(EXTRA_ITEM_JSON), FeedItem::class.java)
        this.item = item
        // With no item, or an item without a title, the section's title is used.
        title = item?.title ?: section?.title

        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        val url = item?.sourceURL
        // With no article URL, the screen closes before anything loads and before the enter event
        // is logged.
        if (url == null) {
            finish()
            return
        }
        webView.loadUrl(url)

        UsageEventFactory.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item, null, -1)
            .set(UsageEvent.CommonEventData.nav_from, intent.getStringExtra(EXTRA_NAV_FROM))
            .set(UsageEvent.CommonEventData.filter, intent.getSerializableExtra(EXTRA_FILTER))
            .submit()
    }

    override fun onResume() {
        super.onResume()
        // Stamped on every resume, so each viewed event counts only the latest visible stretch.
        shownAt = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        val section = intent.getStringExtra(EXTRA_SECTION_ID)?.let { FlipboardManager.instance.user.findSection(it) }
        item?.let {
            // time_spent is in milliseconds since the latest onResume. For example, resumed at
            // 10,000 and paused at 25,000 gives 15,000.
            UsageEventFactory.create(UsageEvent.EventCategory.item, UsageEvent.EventAction.viewed, section, it, null, -1)
                .set(UsageEvent.CommonEventData.time_spent, SystemClock.elapsedRealtime() - shownAt)
                .submit()
        }
    }

    companion object {
        const val EXTRA_ITEM_ID = "extra_item_id"
        const val EXTRA_SECTION_ID = "extra_section_id"
        const val EXTRA_ITEM_JSON = "extra_item_json"
        const val EXTRA_NAV_FROM = "extra_nav_from"
        const val EXTRA_SINGLE_ITEM = "extra_single_item"
        const val EXTRA_FILTER = "extra_filter"
    }
}
