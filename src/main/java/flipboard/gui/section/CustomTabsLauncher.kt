/*
 * Opens a post in a Chrome Custom Tab that uses the app's colors and icons, with an action button
 * and two menu items that each open an app screen through a PendingIntent. openInCustomTab builds
 * the tab intent and logs an enter event. It then stores a close callback on the activity that
 * later reports the time spent, and hands the article URL to CustomTabsHelper with a callback that
 * opens the item in the app through ItemOpener.dispatchItem. isUseCustomTabs is the switch
 * ItemOpener checks before it calls openInCustomTab.
 */
package flipboard.gui.section

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import app.ext.getColorCompat
import app.ext.getDrawableCompat
import app.ext.PendingIntentFlags
import feed.CustomTabsHelper
import flipboard.activities.CommentsActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.ShareActivity
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section
import flipboard.social.IntentShareActivity
import flipboard.toolbox.usage.UsageEvent
import app.feed.items.PostItem
import res.R
import share.getShareText
import usage.UsageEventFactory as UsageEvents

object CustomTabsLauncher {
    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap, because the Custom Tabs
     * builder takes bitmaps for its icons. The drawable needs a positive intrinsic width and
     * height, or createBitmap throws.
     */
    private fun drawableToBitmap(context: Context, drawableResId: Int): Bitmap {
        val vectorDrawable = getDrawableCompat(context, drawableResId)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds must match the canvas, because a drawable's default bounds are empty and it would
        // draw nothing.
        vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable.draw(canvas)
        return bitmap
    }

    private fun createCommentsPendingIntent(activity: FlipboardActivity, section: Section, item: FeedItem, navFrom: String, filter: UsageEvent.Filter?): PendingIntent {
        val intent = CommentsActivity.createIntent(activity, section, item, navFrom, false, filter)
        // Every PendingIntent here uses request code 7777. They stay distinct because each one
        // targets a different activity. FLAG_CANCEL_CURRENT replaces the intent built for a
        // previous tab, so its stale extras are never delivered.
        return PendingIntent.getActivity(
            activity.applicationContext,
            7777,
            intent,
            PendingIntentFlags.withMutabilityFlag(PendingIntent.FLAG_CANCEL_CURRENT, false)
        )
    }

    private fun createSharePendingIntent(activity: FlipboardActivity, shareText: String): PendingIntent {
        val intent =
            Intent(activity, ShareActivity::class.java).apply {
                putExtra(
                    Intent.EXTRA_TEXT,
                    shareText
                )
                putExtra("flipboard.extra.navigating.from", "detail")
                putExtra("flipboard.extra.from.custom.tab", true)
            }
        return PendingIntent.getActivity(
            activity.applicationContext,
            7777,
            intent,
            PendingIntentFlags.withMutabilityFlag(PendingIntent.FLAG_CANCEL_CURRENT, false)
        )
    }

    private fun createShareItemPendingIntent(activity: FlipboardActivity, item: PostItem<FeedItem>, section: Section, navFrom: String): PendingIntent {
        return PendingIntent.getActivity(
            activity.applicationContext,
            7777,
            IntentShareActivity.createIntent(activity, section, item, navFrom),
            PendingIntentFlags.withMutabilityFlag(PendingIntent.FLAG_CANCEL_CURRENT, false)
        )
    }

    /**
     * Runs from the activity's close callback. Elapsed time comes from elapsedRealtime, so it is
     * in milliseconds and is not affected by wall-clock changes. Example: a tab opened at 120000
     * and closed at 185000 gives 65000, which is posted to SectionViewUsageTracker and also set as
     * time_spent on a viewed event.
     */
    private fun trackTimeSpent(
        startTime: Long,
        section: Section,
        item: PostItem<FeedItem>
    ) {
        val timeSpent = SystemClock.elapsedRealtime() - startTime
        SectionViewUsageTracker.events.post(
            SectionKey(
                section.sectionId,
                timeSpent
            )
        )
        val usageEvent = UsageEvents.create(
            UsageEvent.EventCategory.item,
            UsageEvent.EventAction.viewed,
            section,
            item.payload,
            null, -1
        )
        usageEvent.set(UsageEvent.CommonEventData.time_spent, timeSpent)
        usageEvent.submit()
    }

    /**
     * Calls dispatchItem directly rather than openItem, so the custom-tab preference is not
     * checked again and no second view-history entry is written. Column index and filter are
     * passed as null, and both the single and promoted flags are false.
     */
    private fun openItemFromTab(
        item: PostItem<FeedItem>,
        section: Section,
        activity: FlipboardActivity,
        openInPlace: Boolean,
        view: View?,
        navFrom: String,
        context: Context,
        uri: Uri
    ) {
        ItemOpener.dispatchItem(item = item, section = section, columnIndex = null, activity = activity, openInPlace = openInPlace, view = view, navFrom = navFrom, singleItem = false, isPromoted = false, filter = null)
    }

    fun openInCustomTab(
        item: PostItem<FeedItem>,
        section: Section,
        activity: FlipboardActivity,
        openInPlace: Boolean,
        view: View?,
        navFrom: String,
        filter: UsageEvent.Filter?
    ) {
        // Built first because setActionButton needs a bitmap. The same helper also renders the
        // close icon further down.
        val backArrow = drawableToBitmap(activity, R.drawable.custom_tab_action_icon)
        val builder = CustomTabsIntent.Builder(activity.customTabsSession).setToolbarColor(getColorCompat(activity, R.color.custom_tab_toolbar))
        // Open and close animations are set only when item transitions are on. Otherwise the
        // builder gets no animations.
        if (FlipboardManager.instance.useItemTransitions()) {
            builder.setStartAnimations(activity, R.anim.custom_tab_open_enter, R.anim.custom_tab_open_exit)
            builder.setExitAnimations(activity, R.anim.custom_tab_close_enter, R.anim.custom_tab_close_exit)
        }
        // The action button always opens the share-item screen with navFrom "detail", whatever
        // navFrom the caller passed. The comments entry gets the caller's navFrom and filter.
        val customTabsIntent = builder.setActionButton(backArrow, activity.getString(R.string.custom_tab_action), createShareItemPendingIntent(activity, item, section, "detail"))
            .addMenuItem(activity.getString(R.string.custom_tab_share), createSharePendingIntent(activity, item.sourceUrl))
            .addMenuItem(activity.getString(R.string.custom_tab_comments), createCommentsPendingIntent(activity, section, item.payload, navFrom, filter))
            .setCloseButtonIcon(drawableToBitmap(activity, R.drawable.custom_tab_close_icon))
            .setSecondaryToolbarColor(getColorCompat(activity, R.color.custom_tab_secondary))
            .build()
        val usageEvent = UsageEvents.create(
            UsageEvent.EventCategory.item,
            UsageEvent.EventAction.enter,
            section,
            item.payload,
            null, -1
        )
        val topicSectionLink = item.payload.topicSectionLink
        // topicSectionLink may be null, and then target_id is set to null.
        usageEvent.set(UsageEvent.CommonEventData.target_id, topicSectionLink?.topicTag)
        usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
        if (filter != null) {
            usageEvent.set(UsageEvent.CommonEventData.filter, filter)
        }
        usageEvent.submit(true)
        // Timing starts after the enter event is submitted. Assigning the closure replaces any
        // earlier one on the activity, so only the most recently opened tab reports its time
        // spent.
        val startTime = SystemClock.elapsedRealtime()
        activity.onCustomTabClosed = { trackTimeSpent(startTime, section, item) }
        val shareText = getShareText(item)
        // The article's own address.
        val itemURI = item.sourceUrl
        // CustomTabsHelper decides when this lambda runs. When it does, it routes the item back
        // into the in-app item screens.
        CustomTabsHelper.openCustomTab(activity, customTabsIntent, Uri.parse(itemURI), shareText) { context, uri ->
            openItemFromTab(item, section, activity, openInPlace, view, navFrom, context, uri)
        }
    }

    /**
     * An unset key yields false, so custom tabs stay off until the preference is turned on.
     */
    fun isUseCustomTabs(): Boolean {
        return GlobalPrefs.globalSharedPrefs.getBoolean("pref_key_use_chrome_custom_tabs", false)
    }
}
