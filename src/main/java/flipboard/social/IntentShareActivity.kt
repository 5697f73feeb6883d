/*
 * Rebuilds a feed item from a JSON extra, looks up its section among the user's sections, hands
 * both to the shared share flow and closes straight away. createIntent writes the item, section id
 * and nav source under the same keys onCreate reads back.
 */
package flipboard.social

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.feed.SocialHelper
import app.feed.items.PostItem
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import json.JsonMapper

/**
 * Shares one item of a section through the share flow of feed cards, then closes. Started from
 * outside the app's screens, e.g. the action button of an article's custom tab.
 */
class IntentShareActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = JsonMapper.fromJson(intent.getStringExtra(EXTRA_ITEM_JSON), FeedItem::class.java)
        // Null when the id extra is missing or the user has no such section; the share still goes
        // ahead without one.
        val section = intent.getStringExtra(EXTRA_SECTION_ID)?.let { FlipboardManager.instance.user.findSection(it) }
        if (item != null) {
            // Without a nav source extra, "detail" is reported.
            SocialHelper.shareItem(this, item, section, intent.getStringExtra(EXTRA_NAV_FROM) ?: "detail", null, -1, false, false)
        }
        // Runs whether or not a share was started.
        finish()
    }

    companion object {
        private const val EXTRA_ITEM_JSON = "extra_item_json"
        private const val EXTRA_SECTION_ID = "extra_section_id"
        private const val EXTRA_NAV_FROM = "extra_nav_from"

        fun createIntent(context: Context, section: Section, item: PostItem<FeedItem>, navFrom: String): Intent =
            Intent(context, IntentShareActivity::class.java)
                .putExtra(EXTRA_ITEM_JSON, JsonMapper.toJson(item.payload))
                .putExtra(EXTRA_SECTION_ID, section.sectionId)
                .putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
