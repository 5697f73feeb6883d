/*
 * Turns taps and menu requests from one section's feed into navigation, dialogs and view-model
 * calls. Most item actions build an ActionRequest from the activity, the section, a nav context, a
 * sponsored-storyboard flag and the usage filter, then hand it with a target to a
 * FeedActionsViewModel shared through the activity. The other actions call navigators, menus or
 * the audio player directly. Click counts and opened-section marks are written into the shared
 * SectionStates maps, keyed by the section, before the item is opened.
 */
package app.feed

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.viewModels
import app.rx.ActionCallback
import com.flipboard.data.models.ValidSectionLink
import com.google.android.material.bottomsheet.BottomSheetDialog
import res.StringRes
import flipboard.activities.FlipboardActivity
import flipboard.activities.MuteActivity
import flipboard.gui.OverflowMenu
import flipboard.gui.board.showFranchiseOptOut
import flipboard.gui.board.showSectionMenu
import flipboard.gui.board.BoardCustomizePresenter
import flipboard.gui.board.LayoutEditor
import flipboard.gui.board.SectionMagazineActions
import flipboard.gui.section.CommentInfo
import flipboard.gui.section.ActionRequest
import flipboard.gui.section.FeedActionsViewModel
import flipboard.gui.section.ItemOpener
import flipboard.gui.section.FeedActions
import flipboard.gui.section.ItemViewHolder
import flipboard.gui.section.NavTarget
import flipboard.gui.section.SectionLinkHandler as SectionNavigator
import flipboard.gui.section.ShareInfo
import res.R
import flipboard.gui.section.SimilarArticleHandler
import flipboard.io.FavoritesManager
import flipboard.model.FeedItem
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import app.feed.items.AudioItem
import app.feed.items.BaseItem
import app.feed.items.GroupItem
import app.feed.items.SectionItem
import ui.FollowerView

/**
 * Carries out the actions triggered from a section's feed: opening items and links,
 * menus, profile metrics and audio playback.
 */
class SectionActions(
    private val activity: FlipboardActivity,
    private val sourceSection: Section?,
    private val section: Section,
    private val onSubsectionClick: ((ValidSectionLink) -> Unit)? = null,
    private val sectionStates: SectionStates?,
    private val feedItem: FeedItem?,
    private val contentView: View,
    private val onDismiss: (() -> Unit)?,
    private val navContext: String,
    val listener: SimilarArticleHandler?
) {
    /**
     * Scoped to the activity, so every SectionActions and fragment in the same activity gets the
     * same view model, and it outlives configuration changes; it is created only on first use.
     */
    private val viewModelLazy: Lazy<FeedActionsViewModel> =
        activity.viewModels<FeedActionsViewModel>()

    /**
     * Reads the lazy value on each call, which returns the same instance after the first access.
     */
    private val actionViewModel
        get() = viewModelLazy.value

    private var usageFilter: UsageEvent.Filter? = null

    /** The section whose feed these actions belong to. */
    val feedSection: Section get() = section

    fun loadMore() {
        FeedUpdater.loadMore(section, true)
    }

    /**
     * Goes through the comment handler with a fixed "layout_item" context, with no sponsored flag
     * or usage filter, unlike the item menu actions below.
     */
    fun openItem(item: FeedItem) {
        actionViewModel.handleCommentAction(
            ActionRequest(activity, section, "layout_item"),
            CommentInfo.Details(item)
        )
    }

    fun openLayoutEditor() {
        LayoutEditor.open(activity, section, "layout")
    }

    fun openMagazineCover() {
        ProfileNavigator.openMagazineCover(activity, section.sectionId, "magazine_cover")
    }

    /**
     * The sponsored flag comes from the feedItem passed to the constructor, not from item, and is
     * false when that is null; contentView goes along as the secondary view.
     */
    fun showItemMenu(item: FeedItem, itemView: View) {
        actionViewModel.handleFlipAction(
            ActionRequest(
                activity, section, navContext, feedItem?.isSponsoredStoryboard ?: false, usageFilter
            ),
            NavTarget.ItemNavTarget(item, itemView, secondaryView = contentView)
        )
    }

    fun flip(navFrom: String) {
        actionViewModel.handleFlipAction(
            ActionRequest(activity, section, navFrom),
            NavTarget.SectionNavTarget(section)
        )
    }

    /**
     * Bookkeeping comes before opening: the section's click counter goes up by one if a tracker
     * exists for it, for example from 3 to 4, and nothing is counted when sectionStates or its
     * trackers are absent.
     */
    fun onItemClick(item: BaseItem<FeedItem>, itemView: View, navFrom: String) {
        sectionStates?.let {
            val sectionViewUsageTracker = it.usageTrackers
            if (sectionViewUsageTracker != null) {
                sectionViewUsageTracker[section]?.let { usage ->
                    usage.clickCount = usage.clickCount + 1
                }
            }
        }
        // Only non-section items mark this section as opened; tapping a SectionItem leaves the
        // opened map unchanged.
        if (item !is SectionItem<*>) {
            sectionStates?.let {
                val sectionActions = it.openedSections
                sectionActions?.put(section, true)
            }
        }

        // Always opens in a new screen rather than in place, carrying the same sponsored flag and
        // filter as the menu actions.
        ItemOpener.openItem(
            item,
            section,
            activity = activity,
            openInPlace = false,
            itemView = itemView,
            navFrom = navFrom,
            isSponsoredStoryboard = feedItem?.isSponsoredStoryboard ?: false,
            usageFilter = usageFilter
        )
        // Runs after the open call and offers the tapped payload to the handler; it does nothing
        // when no handler was given.
        listener?.tryInsertSimilarArticle(item.payload)
    }

    fun showItemActions(item: FeedItem, itemView: View) {
        actionViewModel.handleLikeAction(
            ActionRequest(
                activity, section, navContext, feedItem?.isSponsoredStoryboard ?: false, usageFilter
            ),
            ItemViewHolder.FeedItemViewHolder(item, itemView)
        )
    }

    /**
     * Falls back to the context this instance was built with when the caller gives no navFrom.
     */
    fun openSubsection(link: ValidSectionLink, navFrom: String = navContext) {
        SectionNavigator.fromLink(link).navigate(activity, navFrom, usageFilter = usageFilter)
    }

    fun openMuteActivity() {
        // The result callback ignores the request code, result code and data, so onDismiss runs
        // however the mute screen closes.
        activity.launchForResult(
            Intent(activity, MuteActivity::class.java),
            23423
        ) { _, _, _ -> onDismiss?.invoke() }
    }

    /**
     * Unknown metric keys fall through the when and do nothing.
     */
    fun openProfileMetric(metricType: String) {
        when (metricType) {
            "packageCount" -> {
                // Without a user id there is no list to open, so the branch returns quietly.
                val realUser = section.userId ?: return
                // %2F is the URL-encoded slash, so a user id of 42 yields
                // flipboard/list%2Fpackage%2F42 as one path segment.
                val id = "flipboard/list%2Fpackage%2F$realUser"
                SectionNavigator.fromId(id).navigate(
                    activity,
                    "profile"
                )
            }

            "videos" -> {
                val realUser = section.userId ?: return
                // Same pattern as the package list, for example flipboard/list%2Fvideos%2F42 for
                // user 42.
                val id = "flipboard/list%2Fvideos%2F$realUser"
                SectionNavigator.fromId(id).navigate(
                    activity,
                    "profile"
                )
            }

            "magazineCount" -> ProfileNavigator.openMagazines(
                activity,
                section,
                "profile"
            )

            "follower" -> {
                // The follower list is shown in a bottom sheet over the current screen instead of
                // navigating away.
                val bottomSheetDialog = BottomSheetDialog(activity)
                val userid = section.userId!!
                val remoteid = section.profileRemoteId
                bottomSheetDialog.setContentView(FollowerView(activity, userid, remoteid).createView())
                bottomSheetDialog.show()
            }

            "favorite" -> ProfileNavigator.openFavorites(
                activity,
                section.userId,
                "profile"
            )
        }
    }

    /**
     * Both the group's title and its opt-out link must be present; if either is null nothing is
     * shown.
     */
    fun optOutGroup(groupItem: GroupItem<FeedItem>) {
        val groupTitle = groupItem.title
        val sectionLink = groupItem.payload.optOutSectionLink
        if (groupTitle != null && sectionLink != null) {
            showFranchiseOptOut(activity, section, groupItem.payload, sectionLink, groupTitle)
        }
    }

    fun showItemOverflow(
        item: FeedItem,
        overflowButton: View,
        itemView: View,
        isSingleItemForm: Boolean,
        isOnProfilePage: Boolean,
        supportsLike: Boolean
    ) {
        // anchor = true is set only here among the item actions, and R.attr.nav_target_style is
        // passed as the style for the magazine action view.
        actionViewModel.handleMagazineAction(
            ActionRequest(
                activity, section, navContext,
                feedItem?.isSponsoredStoryboard ?: false, usageFilter, anchor = true
            ),
            FeedActions.ActionParams(
                item,
                overflowButton,
                itemView,
                contentView,
                R.attr.nav_target_style,
                isOnProfilePage,
                isSingleItemForm,
                supportsLike
            )
        )
    }

    /**
     * Works as a toggle: tapping the item that is already current pauses it, and any other item
     * starts playing in this section's context.
     */
    fun playAudioItem(relatedItem: AudioItem<FeedItem>) {
        val audioPlayer = FlipboardManager.instance.audioPlayer
        if (audioPlayer.isCurrentItem(relatedItem)) {
            audioPlayer.pause()
        } else {
            audioPlayer.play(relatedItem, section, usageFilter)
        }
    }

    fun showOverflowMenu(anchorView: View, navFrom: String) {
        // Shadows the property, so the menu is built for the source section when one was given and
        // for this feed's section otherwise; every branch below uses this local.
        val section = sourceSection ?: section

        // Branches are checked in order, so a section that is both a magazine and a board gets
        // only the magazine options; a section matching none gets no menu.
        when {
            section.isMagazine -> {
                // Nothing is shown when the current user has no magazine matching the section's
                // magazine target.
                FlipboardManager.instance.user.findMagazine(section.meta.magazineTarget)?.let { magazine ->
                    SectionMagazineActions.showMagazineOptions(
                        activity,
                        section,
                        magazine,
                        UsageEvent.MethodEventData.overflow_menu,
                        navFrom
                    )
                }
            }

            section.isBoard -> showSectionMenu(
                activity,
                section,
                UsageEvent.MethodEventData.cover,
                navFrom
            )

            section.isTopic || section.isCustomBoard || section.isUserBoard -> BoardCustomizePresenter.show(
                activity,
                section,
                UsageEvent.MethodEventData.cover,
                navFrom
            )

            section.meta.dynamicFeed -> {
                OverflowMenu(activity, anchorView).apply {
                    addItem(StringRes.dynamicFeedOption) {
                        // The favorite status is fetched only when the menu item is chosen, and
                        // the callback object handles the result.
                        FavoritesManager.fetchFavoriteStatus(section).subscribe(ActionCallback())
                    }
                }.show()
            }
        }
    }

    /**
     * Routes through the share handler with the item as target, with the same sponsored flag and
     * filter as the other item actions.
     */
    fun openItemComments(item: FeedItem) {
        actionViewModel.handleShareAction(
            ActionRequest(
                activity, section, navContext, feedItem?.isSponsoredStoryboard ?: false, usageFilter
            ),
            ShareInfo.Item(item)
        )
    }

    fun share(navFrom: String) {
        // Sharing marks the section as opened, the same mark a non-section item click sets.
        sectionStates?.let {
            val sectionActions = it.openedSections
            sectionActions?.put(section, true)
        }

        // Uses the caller's navFrom and no sponsored flag, since the whole section is the target.
        actionViewModel.handleShareAction(
            ActionRequest(activity, section, navFrom),
            ShareInfo.Section(section)
        )
    }

    fun notifySubsectionSelected(
        subsection: ValidSectionLink
    ) {
        // Leaves handling to the owner; a null callback makes this a no-op.
        onSubsectionClick?.invoke(subsection)
    }

    fun openUrl(url: String) {
        // Sends an implicit VIEW intent, so the system chooses which app handles the URL by its
        // scheme.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
