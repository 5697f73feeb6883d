/*
 * Routes a tapped feed item to the screen that shows it. openItem records view history, then
 * either hands post items to CustomTabsLauncher when that preference is on or calls dispatchItem.
 * dispatchItem unwraps native ads, tracking the click and following a deeplink if there is one. It
 * then picks an action from the item's type: section navigation, album detail, comment handling,
 * video playback or the item activity. Both item-activity paths end in launchWithTransition, which
 * adds the shared extras, makes sure the section holds the item and starts the activity.
 */
package flipboard.gui.section

import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.viewModels
import feed.ItemActivityLauncher
import app.feed.SocialHelper
import app.feed.VideoLauncher
import flipboard.activities.FlipboardActivity
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.ActivityTracker
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import app.feed.items.AlbumItem
import app.feed.items.BaseItem
import app.feed.items.ImageItem
import app.feed.items.NativeAdItem
import app.feed.items.PostItem
import app.feed.items.ProfileFeedItem
import app.feed.items.SectionCoverItem
import app.feed.items.SectionItem
import app.feed.items.SimplePostItem
import app.feed.items.StatusItem
import res.R
import flipboard.gui.section.SectionLinkHandler as SectionNavigator
import usage.UsageEventFactory as UsageEvents
import viewhistory.ViewHistoryHelper

object ItemOpener {

    /**
     * Opens the given item.
     * Delegates to [CustomTabsLauncher] for PostItems when Chrome Custom Tabs is enabled;
     * otherwise handles all other item types directly.
     */
    @JvmStatic
    fun openItem(
        item: BaseItem<FeedItem>,
        section: Section,
        columnIndex: Int? = null,
        activity: FlipboardActivity,
        openInPlace: Boolean,
        itemView: View?,
        navFrom: String,
        isSponsoredStoryboard: Boolean = false,
        singleItem: Boolean = false,
        usageFilter: UsageEvent.Filter? = null
    ) {
        // History is written before any branching, so every opened item is recorded whether it
        // goes to a custom tab or to an in-app screen.
        ViewHistoryHelper.createAndInsertViewHistoryItem(item.payload)
        // Only PostItems can go to a custom tab. That path does not receive columnIndex,
        // singleItem or isSponsoredStoryboard.
        if (item is PostItem<*> && CustomTabsLauncher.isUseCustomTabs()) {
            CustomTabsLauncher.openInCustomTab(
                item = item as PostItem<FeedItem>,
                section = section,
                activity = activity,
                openInPlace = openInPlace,
                view = itemView,
                navFrom = navFrom,
                filter = usageFilter
            )
            return
        }
        // dispatchItem takes these two flags in the opposite order
        dispatchItem(
            item = item,
            section = section,
            columnIndex = columnIndex,
            activity = activity,
            openInPlace = openInPlace,
            view = itemView,
            navFrom = navFrom,
            singleItem = singleItem,
            isPromoted = isSponsoredStoryboard,
            filter = usageFilter
        )
    }

    /**
     * Dispatches an item to its appropriate open action.
     */
    internal fun dispatchItem(
        item: BaseItem<FeedItem>,
        section: Section,
        columnIndex: Int?,
        activity: FlipboardActivity,
        openInPlace: Boolean,
        view: View?,
        navFrom: String,
        singleItem: Boolean,
        isPromoted: Boolean,
        filter: UsageEvent.Filter?
    ) {
        // target is the item whose type chooses the branch below. It is the item itself or, for a
        // native ad whose adData is an Ad, the wrapped item. ad stays null in every other case and
        // is read only by the image metric in launchWithTransition.
        var target: BaseItem<*> = item
        var ad: Ad? = null
        if (item is NativeAdItem<*, *>) {
            val adData = item.adData
            if (adData is Ad) {
                ad = adData
                ActivityTracker.trackAdClick(item.adId, item.clickTrackingUrls, adData, false)
                // An ad with at least one deeplink opens the first one as an ACTION_VIEW intent
                // and stops there. Its click has already been tracked above.
                if (!adData.deeplink_clicks.isNullOrEmpty()) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adData.deeplink_clicks.orEmpty().first())))
                    return
                }
                target = item.item
            }
        }

        // Section covers open nothing.
        if (target is SectionCoverItem) return
        if (target is SectionItem) {
            // Example: navFrom "layout" is sent as "section_item", while any other value such as
            // "detail" passes through unchanged.
            SectionNavigator.fromLink(
                target.sectionPageLink
            ).navigate(
                activity,
                if (navFrom == "layout") "section_item" else navFrom,
                section.sectionId,
                target.layout,
                usageFilter = filter
            )
        } else if (target is AlbumItem) {
            SocialHelper.openItemDetail(
                item.payload,
                activity,
                "item-album"
            )
        } else if (target is StatusItem) {
            // Status items go to comment handling through the activity-scoped view model instead
            // of a detail screen.
            val feedActionsViewModel: FeedActionsViewModel by activity.viewModels()
            feedActionsViewModel
                .handleCommentAction(
                    ActionRequest(
                        activity,
                        section,
                        "layout_item",
                        filter = filter
                    ),
                    CommentInfo.Details(item.payload)
                )
        } else if (FlipboardManager.instance.useItemTransitions() && target !is ProfileFeedItem) {
            // With transitions on, every remaining type except ProfileFeedItem lands here. This
            // path skips the SimplePostItem open event and the openInPlace extras used by the last
            // branch. Because ProfileFeedItem is excluded, it always reaches the video branch
            // whatever the transition setting.
            val intent = ItemActivityLauncher.buildItemIntent(
                activity,
                item.layout,
                section.sectionId,
                navFrom,
                singleItem,
                filter
            )
            launchWithTransition(intent, item, ad, section, columnIndex, activity, view, isPromoted)
        } else if (target is ProfileFeedItem) {
            // When the section's meta has videoIcon set, the subtitle is null. Otherwise it is the
            // item's section link URL, which may itself be null.
            val sectionLinkUrl = item.sectionLink?.url
            VideoLauncher.launchVideo(
                context = activity,
                sid = section.sectionId,
                subtitle = if (section.meta.videoIcon) null else sectionLinkUrl,
                title = item.payload.title,
                item = item.payload,
                url = item.payload.videoUrl,
                navFrom = navFrom,
                logUsage = true,
                autoPlay = true,
                filter = filter
            )
        } else {
            // Reached only when item transitions are off. SimplePostItems log an item-open event
            // before the launch.
            if (target is SimplePostItem) {
                UsageEvents.trackItemOpen(section, item.payload, 0)
            }
            // buildAndLaunch declares these two flags in the opposite order. As in the transition
            // branch, the intent builder gets singleItem and the promoted extra gets isPromoted.
            buildAndLaunch(activity, section, item, ad, columnIndex, openInPlace, view, navFrom, isPromoted, singleItem, filter)
        }
    }

    /**
     * Builds the item intent and hands it to launchWithTransition. One of the openInPlace extras
     * copies launchedByFlipboardActivity from the current activity.
     */
    private fun buildAndLaunch(
        activity: FlipboardActivity,
        section: Section,
        item: BaseItem<FeedItem>,
        ad: Ad?,
        columnIndex: Int?,
        openInPlace: Boolean,
        view: View?,
        navFrom: String,
        isPromoted: Boolean,
        singleItem: Boolean,
        filter: UsageEvent.Filter?
    ) {
        val intent = ItemActivityLauncher.buildItemIntent(activity, item.layout, section.sectionId, navFrom, singleItem, filter)
        // Set only when openInPlace is true. Both extras are added after the intent is built.
        if (openInPlace) {
            intent.putExtra("launched_by_flipboard_activity", activity.launchedByFlipboardActivity)
            intent.putExtra("opened_from_seneca", true)
        }
        launchWithTransition(intent, item, ad, section, columnIndex, activity, view, isPromoted)
    }

    /**
     * Common end of both item-activity paths. It always adds extra_item_promoted and adds the
     * carousel position only when columnIndex is non-null. The activity is then started with
     * request code 20034.
     */
    private fun launchWithTransition(
        intent: Intent,
        item: BaseItem<FeedItem>,
        ad: Ad?,
        section: Section,
        columnIndex: Int?,
        activity: FlipboardActivity,
        view: View?,
        isPromoted: Boolean
    ) {
        intent.putExtra("extra_item_promoted", isPromoted)
        if (columnIndex != null) {
            intent.putExtra("position_in_round_up_item_carousel", columnIndex)
        }
        // The section is searched by layout. When the item is missing, its payload is appended so
        // the section holds it before the activity starts.
        if (section.findItem(item.layout) == null) {
            section.addItems(listOf(item.payload))
        }
        // The scale-up starts from the tapped view's own bounds: origin 0,0 and its full width and
        // height. With no view, or with transitions off, the plain start is used.
        if (FlipboardManager.instance.useItemTransitions() && view != null) {
            val options = ActivityOptions.makeScaleUpAnimation(
                view,
                0,
                0,
                view.width,
                view.height
            ).toBundle()
            ItemActivityLauncher.startItemActivityWithOptions(activity, item.payload, section, intent, 20034, options)
        } else {
            ItemActivityLauncher.startItemActivity(activity, item.payload, section, intent, 20034)
            if (item is ImageItem) {
                // Must come right after the start call so that launch uses it. The exit resource 0
                // gives the current screen no exit animation.
                activity.overridePendingTransition(R.anim.item_open_enter, 0)
                // A metadata value, when present, is reported together with ad, which is null
                // unless the item came from a native ad.
                val metricValue = item.metadata?.value
                if (metricValue != null) {
                    ActivityTracker.trackAdMetric(metricValue, ad, true, false)
                }
            }
        }
    }
}
