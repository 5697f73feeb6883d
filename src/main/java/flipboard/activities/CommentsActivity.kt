package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import comments.CommentActions
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import json.JsonMapper

/**
 * Opens the comment composer for one item of a section, and closes once the comment is posted.
 * Started from outside the feed, e.g. the menu of an article's custom tab.
 */
class CommentsActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = JsonMapper.fromJson(intent.getStringExtra(EXTRA_ITEM_JSON), FeedItem::class.java)
        val section = intent.getStringExtra(EXTRA_SECTION_ID)?.let { FlipboardManager.instance.user.findSection(it) }
        if (item == null || section == null) {
            finish()
            return
        }
        if (savedInstanceState == null) {
            CommentActions.comment(
                this,
                section,
                item,
                intent.getStringExtra(EXTRA_NAV_FROM) ?: "detail",
                null,
                null,
                null,
                intent.getSerializableExtra(EXTRA_FILTER) as UsageEvent.Filter?,
            )
        }
    }

    companion object {
        private const val EXTRA_ITEM_JSON = "extra_item_json"
        private const val EXTRA_SECTION_ID = "extra_section_id"
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_FILTER = "extra_filter"

        /** The composer is a text dialog that always takes the keyboard, whatever [openKeyboard] says. */
        fun createIntent(
            context: Context,
            section: Section,
            item: FeedItem,
            navFrom: String,
            openKeyboard: Boolean,
            filter: UsageEvent.Filter?
        ): Intent = Intent(context, CommentsActivity::class.java)
            .putExtra(EXTRA_ITEM_JSON, JsonMapper.toJson(item))
            .putExtra(EXTRA_SECTION_ID, section.sectionId)
            .putExtra(EXTRA_NAV_FROM, navFrom)
            .putExtra(EXTRA_FILTER, filter)
    }
}
