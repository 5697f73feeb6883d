package feed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import flipboard.activities.ItemActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import json.JsonMapper

/** Builds and starts the item screen, which shows one feed item of a section. */
object ItemActivityLauncher {

    /**
     * The item screen for the item [itemId] of the section [sectionId]; [singleItem] keeps the
     * screen on this one item. navFrom and the usage filter go along for the screen's usage events.
     */
    fun buildItemIntent(
        activity: Activity,
        itemId: String,
        sectionId: String?,
        navFrom: String,
        singleItem: Boolean,
        filter: UsageEvent.Filter?
    ): Intent = Intent(activity, ItemActivity::class.java)
        .putExtra(ItemActivity.EXTRA_ITEM_ID, itemId)
        .putExtra(ItemActivity.EXTRA_SECTION_ID, sectionId)
        .putExtra(ItemActivity.EXTRA_NAV_FROM, navFrom)
        .putExtra(ItemActivity.EXTRA_SINGLE_ITEM, singleItem)
        .putExtra(ItemActivity.EXTRA_FILTER, filter)

    /**
     * Starts the screen for [item]; the item itself travels with the intent, so the screen can show
     * it even when the section no longer holds it.
     */
    fun startItemActivity(activity: Activity, item: FeedItem, section: Section?, intent: Intent, requestCode: Int) {
        startItemActivityWithOptions(activity, item, section, intent, requestCode, null)
    }

    /** As [startItemActivity], with activity options such as a scale-up transition. */
    fun startItemActivityWithOptions(
        activity: Activity,
        item: FeedItem,
        section: Section?,
        intent: Intent,
        requestCode: Int,
        options: Bundle?
    ) {
        intent.putExtra(ItemActivity.EXTRA_ITEM_JSON, JsonMapper.toJson(item))
        if (section != null && intent.getStringExtra(ItemActivity.EXTRA_SECTION_ID) == null) {
            intent.putExtra(ItemActivity.EXTRA_SECTION_ID, section.sectionId)
        }
        activity.startActivityForResult(intent, requestCode, options)
    }
}
