package app.feed

import android.content.Intent
import android.view.View
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import dialogs.DialogActionListener
import dialogs.EditTextDialogFragment
import androidx.fragment.app.DialogFragment
import feed.ItemActivityLauncher
import flipboard.activities.FlipboardActivity
import com.flipboard.data.models.MentionLink
import com.google.android.material.bottomsheet.BottomSheetDialog
import flipboard.gui.FlipUIPresenter
import flipboard.gui.board.CreateMagazineHelper.toMagazine
import flipboard.model.Magazine
import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.utils.ConversionHelper
import flipboard.gui.section.SectionLinkHandler
import util.FeedLinks
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SyncService
import flipboard.toolbox.usage.UsageEvent
import res.R
import zentafen.dialog.ZentaFenDialog

/** The social actions of feed cards: like, share, and the flip of an item or a section. */
object SocialHelper {

    /**
     * Opens the flip flow of a feed item: the user's magazines and communities ([FlipUIPresenter])
     * in a sheet. The item is flipped into the one picked, and [MagazinePostCallback] takes over
     * once it went in.
     */
    fun openFeedItem(
        activity: FlipboardActivity,
        anchorView: View?,
        section: Section?,
        item: FeedItem,
        eventSource: String,
        label: String?,
        secondaryView: View?,
        style: Int,
        flag: Boolean,
        filter: UsageEvent.Filter? = null,
    ) {
        val itemSection = section ?: return
        if (activity.isFinishing) return
        val sheet = BottomSheetDialog(activity)
        val presenter = FlipUIPresenter(activity, itemSection.remoteId) { magazine ->
            sheet.dismiss()
            flipInto(activity, itemSection, item, magazine, eventSource, flag, filter)
        }
        sheet.setContentView(presenter.contentView)
        sheet.show()
    }

    /**
     * Opens the flip dialog on [item] with [magazine] chosen, where the user may add a caption
     * before it is flipped for the item. A group, which the dialog does not list, gets the item
     * without a caption. [MagazinePostCallback] takes over once it went in.
     */
    private fun flipInto(
        activity: FlipboardActivity,
        section: Section,
        item: FeedItem,
        magazine: Magazine,
        eventSource: String,
        flag: Boolean,
        filter: UsageEvent.Filter?,
    ) {
        if (magazine.feedType != "community") {
            ZentaFenDialog.createWithArgs(
                item.sourceURL, MagazinePostCallback(activity, eventSource, section.remoteId, item, flag, section, filter),
                magazine.remoteid, itemThumbnail = item.image?.smallURL ?: item.imageUrl, itemTitle = item.title,
                fromSectionId = section.remoteId, itemType = item.type, itemText = item.text,
                itemSocialId = item.socialActivityId, itemService = item.service,
            ).show(activity.supportFragmentManager, "flip_item")
            return
        }
        FlipboardManager.instance.flap.api
            .composePost("", magazine.service, item.sourceURL, section.remoteId, listOfNotNull(magazine.magazineTarget), emptyList<MentionLink>())
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext {
                val posted = listOfNotNull(magazine.toMagazine())
                MagazinePostCallback(activity, eventSource, section.remoteId, item, flag, section, filter)
                    .onMagazinesPosted(posted, false, posted.size)
            }
            .doOnError { activity.messageBar.showError(activity.getString(R.string.generic_error_message)) }
            .subscribe(ActionCallback())
    }

    /**
     * Flips the section into magazines: the flip dialog opens on the section as an item (its link,
     * title and image), and [MagazinePostCallback] takes over once it went into magazines.
     */
    fun showSectionDialog(activity: FlipboardActivity, section: Section, eventSource: String, style: Int) {
        if (activity.isFinishing) return
        val item = FeedItem(ConversionHelper.sectionToFeedSectionLink(section, section.linkType()))
        val listener = MagazinePostCallback(activity, eventSource, section.remoteId, item, false, section, null)
        ZentaFenDialog.createWithArgs(
            item.sourceURL, listener, itemThumbnail = section.imageUrl, itemTitle = section.title,
            fromSectionId = section.remoteId, itemType = item.type, itemService = section.service,
        ).show(activity.supportFragmentManager, "flip_section")
    }

    /** Hands the url to the system share sheet. */
    fun openShareActivity(activity: FlipboardActivity, url: String, section: Section?, eventSource: String) {
        submitShare(section, null, eventSource, null)
        startShare(activity, null, url)
    }

    /**
     * Likes the item on the server, or takes the like back when the like button is already
     * selected; the button, when there is one, follows the result.
     */
    fun likeItem(
        activity: FlipboardActivity,
        section: Section,
        item: FeedItem,
        eventSource: String,
        view: View?,
        flag: Boolean,
        filter: UsageEvent.Filter?,
    ) {
        val oid = item.socialActivityId ?: return
        val liked = view?.isSelected == true
        val api = FlipboardManager.instance.flap.api
        (if (liked) api.unlike(oid) else api.like(oid))
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext {
                view?.isSelected = !liked
                UsageEvent.create(
                    if (liked) UsageEvent.EventAction.unfavorite else UsageEvent.EventAction.favorite,
                    UsageEvent.EventCategory.item
                )
                    .set(UsageEvent.CommonEventData.item_id, item.id)
                    .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                    .set(UsageEvent.CommonEventData.nav_from, eventSource)
                    .set(UsageEvent.CommonEventData.promoted, flag)
                    .set(UsageEvent.CommonEventData.filter, filter)
                    .submit()
            }
            .doOnError { activity.messageBar.showError(activity.getString(R.string.generic_error_message)) }
            .subscribe(ActionCallback())
    }

    /**
     * Shares the item's title and link through the system share sheet; withComment first asks for
     * a few words to send along.
     */
    fun shareItem(
        activity: FlipboardActivity,
        item: FeedItem,
        section: Section?,
        eventSource: String,
        filter: UsageEvent.Filter?,
        shareIndex: Int,
        withComment: Boolean,
        flag: Boolean,
    ) {
        val url = item.sourceURL ?: return
        if (!withComment) {
            submitShare(section, item, eventSource, filter)
            startShare(activity, item.title, url)
            return
        }
        val dialog = EditTextDialogFragment()
        dialog.setTitle(R.string.share_comment_title)
        dialog.setPositiveButton(R.string.item_action_share)
        dialog.setNegativeButton(R.string.cancel)
        dialog.setListener(object : DialogActionListener() {
            override fun onPositive(dialog: DialogFragment) {
                val comment = (dialog as EditTextDialogFragment).editText?.text?.toString()?.trim()
                dialog.dismiss()
                submitShare(section, item, eventSource, filter)
                startShare(activity, listOfNotNull(comment?.ifEmpty { null }, item.title).joinToString("\n"), url)
            }
        })
        dialog.show(activity, "share_with_comment")
    }

    /**
     * Shares the section as an item: its title and web link become a section item
     * ([ShareSectionCallback]), which is shared like a card's item.
     */
    fun shareSection(
        activity: FlipboardActivity,
        section: Section,
        eventSource: String,
        filter: UsageEvent.Filter?,
        shareIndex: Int,
    ) {
        val url = section.meta.sourceURL ?: return
        ShareSectionCallback(section, activity, eventSource, shareIndex).invoke(section.title.orEmpty() to url)
    }

    /**
     * Opens the profile a section link points at: its page on the service when the link has one,
     * otherwise the profile's own feed.
     */
    fun openProfile(activity: FlipboardActivity, link: FeedSectionLink) {
        val url = link.sourceURL
        if (!url.isNullOrEmpty()) {
            FeedLinks.openUrl(activity, link.title ?: link.username ?: url, url, "view_profile")
        } else {
            link.remoteid?.let { SectionLinkHandler.fromId(it).navigate(activity, "layout") }
        }
    }

    /**
     * Blocks the author of a profile section after the user confirms (the server is told through
     * the report-user flag), or lifts a block the section already carries.
     */
    fun toggleBlock(section: Section, activity: FlipboardActivity) {
        if (section.isBlocked) {
            section.tocSection.isBlockingAuthor = false
            section.save()
            return
        }
        val authorId = section.tocSection.userid ?: return
        if (activity.isFinishing) return
        com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.block_user_title)
            .setMessage(R.string.block_user_text)
            .setPositiveButton(R.string.block_user_confirm) { _, _ ->
                FlipboardManager.instance.flap.api.reportUser(authorId, section.remoteId)
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .doOnNext {
                        section.tocSection.isBlockingAuthor = true
                        section.save()
                    }
                    .doOnError { activity.messageBar.showError(activity.getString(R.string.report_user_error)) }
                    .subscribe(ActionCallback())
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Reports of whole feeds. */
    object Reporting {
        /** Opens the server's report page of the feed, logged under the author's name when known. */
        fun reportFeed(activity: FlipboardActivity, feedbackUrl: String, authorUsername: String?, section: Section) {
            FeedLinks.openUrl(activity, authorUsername ?: section.title ?: section.remoteId, feedbackUrl, "report_feed")
        }
    }

    private fun submitShare(section: Section?, item: FeedItem?, eventSource: String, filter: UsageEvent.Filter?) {
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.social)
            .set(UsageEvent.CommonEventData.type, "share")
            .set(UsageEvent.CommonEventData.section_id, section?.remoteId)
            .set(UsageEvent.CommonEventData.item_id, item?.id)
            .set(UsageEvent.CommonEventData.nav_from, eventSource)
            .set(UsageEvent.CommonEventData.filter, filter)
            .submit()
    }

    private fun startShare(activity: FlipboardActivity, text: String?, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, if (text.isNullOrEmpty()) url else "$text\n$url")
        if (!text.isNullOrEmpty()) intent.putExtra(Intent.EXTRA_SUBJECT, text)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.item_action_share)))
    }

    /** Opens the item screen for [item] (an album, a post), outside any section. */
    fun openItemDetail(item: FeedItem, activity: FlipboardActivity, navFrom: String) {
        val itemId = item.id ?: return
        val intent = ItemActivityLauncher.buildItemIntent(activity, itemId, null, navFrom, true, null)
        ItemActivityLauncher.startItemActivity(activity, item, null, intent, 20034)
    }

    /** The log category of the social actions. */
    fun getLogger(): Logger = Logger.create("social")

    /** Told when a comment has been flagged, so the comment list can drop it. */
    interface CommentFlagListener {
        fun onFlagComment()
    }

    /**
     * Opens the share of [item] from [view] (the screen's root when no card is at hand), as a
     * card's share does; [position] is the chosen share target, -1 when the chooser decides.
     */
    fun openItemFromView(
        activity: FlipboardActivity,
        view: View?,
        section: Section,
        item: FeedItem,
        eventSource: String,
        label: String?,
        position: Int = -1,
    ) {
        shareItem(activity, item, section, eventSource, null, position, false, false)
    }

    /**
     * Reports the comment to the server and hides it from the user: the comment's view goes away
     * and the author is blocked.
     */
    fun reportAndMuteComment(commentary: Commentary, section: Section, item: FeedItem, view: View) {
        val api = FlipboardManager.instance.flap.api
        api.flagComment(
            item.socialActivityId,
            item.sectionIdToReportWhenFlagged ?: section.remoteId,
            item.sourceURL,
            "reportComment",
            commentary.id,
            commentary.userid
        )
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { view.visibility = View.GONE }
            .subscribe(ActionCallback())
        commentary.userid?.let { userId ->
            api.blockUsers(listOf(userId), "flipboard")
                .subscribeOnIo()
                .subscribe(ActionCallback())
        }
    }

    /** Reports and mutes users. */
    object ReportHelper {
        /**
         * Reports the user in the section and blocks them, so their posts and comments no longer
         * show; reportText is shown to confirm.
         */
        fun muteAuthorFromSection(userId: String, section: Section, activity: FlipboardActivity, reportText: String) {
            val api = FlipboardManager.instance.flap.api
            api.reportUser(userId, section.remoteId)
                .subscribeOnIo()
                .doOnNext(ReportUserResponseCheck)
                .flatMap { api.blockUsers(listOf(userId), "flipboard").subscribeOnIo() }
                .observeOnMainThread()
                .doOnNext {
                    FlipboardManager.instance.user.muteAuthor(userId)
                    // The feeds drop the author's cards at once, as they do a muted source's.
                    FlipboardManager.instance.syncService.events.onNext(SyncService.ItemEvent(SyncService.ItemEventType.MUTED_AUTHOR, FeedItem().apply { userid = userId }))
                    activity.messageBar.show(reportText)
                }
                .doOnError(ReportErrorToast(activity))
                .subscribe(ActionCallback())
        }
    }
}
