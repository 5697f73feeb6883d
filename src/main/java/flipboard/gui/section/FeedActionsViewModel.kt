/*
 * Turns feed action taps into calls on SocialHelper, CommentActions, MagazineActions and the topic
 * and membership sheets, and holds no state of its own. createActionClickHandler returns a
 * callback that maps an action type and a long-press flag to one handler. It calls the provider
 * lambdas only at that moment, so each tap reads current values. Most handlers do nothing unless
 * their info is a usable subtype and, where the callee takes a section, the request has one.
 */
package flipboard.gui.section

import androidx.lifecycle.ViewModel
import comments.CommentActions
import app.feed.SocialHelper

/**
 * A view model to manage the handling of events from Feed Actions.
 */
class FeedActionsViewModel : ViewModel() {

    /**
     * The returned lambda matches the type of CoreActionsBar.onCoreActionClick. Only the providers
     * that the chosen branch needs are invoked, and action types other than the four matched here
     * are ignored.
     */
    fun createActionClickHandler(
        provideContext: () -> ActionRequest,
        provideLikeInfo: () -> ItemViewHolder,
        provideCommentInfo: () -> CommentInfo,
        provideFlipInfo: () -> NavTarget,
        provideShareInfo: () -> ShareInfo,
    ): (ActionType, isLongPress: Boolean) -> Unit = { actionType, isLongPress ->
        when (actionType) {
            // A long press on like uses comment info for the like-with-comment path instead of
            // liking directly.
            ActionType.LIKE -> if (isLongPress) {
                handleLikeWithComment(
                    provideContext(), provideCommentInfo()
                )
            } else {
                handleLikeAction(
                    provideContext(), provideLikeInfo()
                )
            }
            // Comment taps use the same handler whether or not they are long presses.
            ActionType.COMMENT -> handleCommentAction(
                provideContext(), provideCommentInfo()
            )
            // A long press on flip likewise goes to the comment flow instead of opening the flip
            // target.
            ActionType.FLIP -> if (isLongPress) {
                handleFlipWithComment(
                    provideContext(), provideCommentInfo()
                )
            } else {
                handleFlipAction(
                    provideContext(), provideFlipInfo()
                )
            }
            // Share taps ignore the long-press flag.
            ActionType.SHARE -> handleShareAction(
                provideContext(), provideShareInfo()
            )
            else -> {
            }

        }
    }

    fun handleFlipAction(
        context: ActionRequest,
        navTarget: NavTarget,
    ) {
        // Each NavTarget kind takes its own flow: an item opens through openFeedItem, a section
        // gets a dialog, and a URL goes to the share activity. Only the item path passes the
        // request's flag and filter.
        when (navTarget) {
            is NavTarget.ItemNavTarget -> SocialHelper.openFeedItem(
                context.activity,
                navTarget.anchorView,
                context.section,
                navTarget.item,
                context.eventSource,
                navTarget.label,
                navTarget.secondaryView,
                navTarget.style,
                context.flag,
                filter = context.filter,
            )
            is NavTarget.SectionNavTarget -> SocialHelper.showSectionDialog(
                context.activity,
                navTarget.section,
                context.eventSource,
                navTarget.style,
            )
            is NavTarget.UrlNavTarget -> SocialHelper.openShareActivity(
                context.activity,
                navTarget.url,
                context.section,
                context.eventSource,
            )
        }
    }

    fun handleCommentAction(
        context: ActionRequest,
        commentInfo: CommentInfo,
    ) {
        val section = context.section
        // Only Details carries the item, label, comment id and tag. Any other CommentInfo, or a
        // null section, makes this call do nothing.
        if (commentInfo is CommentInfo.Details && section != null) {
            CommentActions.comment(
                context.activity,
                section,
                commentInfo.item,
                context.eventSource,
                commentInfo.label,
                commentInfo.commentId,
                commentInfo.tag,
                context.filter,
            )
        }
    }

    fun handleLikeAction(
        context: ActionRequest,
        likeInfo: ItemViewHolder,
    ) {
        val section = context.section
        // Returns early unless the holder carries an item and its view and the request has a
        // section.
        if (likeInfo !is ItemViewHolder.FeedItemViewHolder || section == null) {
            return
        }
        SocialHelper.likeItem(
            context.activity,
            section,
            likeInfo.item,
            context.eventSource,
            likeInfo.view,
            context.flag,
            context.filter,
        )
    }

    fun handleMagazineAction(
        context: ActionRequest,
        magazineInfo: FeedActions,
    ) {
        // This is the only handler that passes context.anchor, and it needs both ActionParams and
        // a section.
        if (magazineInfo is FeedActions.ActionParams) {
            val section = context.section
            if (section != null) {
                MagazineActions.perform(
                    context.activity,
                    magazineInfo.item,
                    magazineInfo.anchorView,
                    section,
                    magazineInfo.itemView,
                    magazineInfo.contentView,
                    magazineInfo.style,
                    magazineInfo.isOnProfilePage,
                    magazineInfo.isSingleItemForm,
                    magazineInfo.showLikeAction,
                    context.anchor,
                    context.flag,
                    context.filter,
                )
            }
        }
    }

    fun handleShareAction(context: ActionRequest, shareInfo: ShareInfo) {
        // Sharing accepts a null section. A section share uses the ShareInfo's own section and
        // passes no flag.
        if (shareInfo is ShareInfo.Item) {
            SocialHelper.shareItem(
                context.activity,
                shareInfo.item,
                context.section,
                context.eventSource,
                context.filter,
                shareInfo.shareIndex,
                shareInfo.withComment,
                context.flag,
            )
        } else if (shareInfo is ShareInfo.Section) {
            SocialHelper.shareSection(
                context.activity,
                shareInfo.section,
                context.eventSource,
                context.filter,
                shareInfo.shareIndex,
            )
        }

    }

    /**
     * Same guard as handleCommentAction, but no label or comment id is passed.
     */
    fun handleFlipWithComment(
        context: ActionRequest,
        commentInfo: CommentInfo,
    ) {
        val section = context.section
        if (commentInfo is CommentInfo.Details && section != null) {
            CommentActions.flip(
                context.activity,
                section,
                commentInfo.item,
                context.eventSource,
                commentInfo.tag,
                context.filter,
            )
        }
    }

    /**
     * Same guard and arguments as handleFlipWithComment, sent to the like flow.
     */
    fun handleLikeWithComment(
        context: ActionRequest,
        commentInfo: CommentInfo,
    ) {
        val section = context.section
        if (commentInfo is CommentInfo.Details && section != null) {
            CommentActions.like(
                context.activity,
                section,
                commentInfo.item,
                context.eventSource,
                commentInfo.tag,
                context.filter,
            )
        }
    }

    /** Opens the topic customize sheet for the request's screen. */
    fun showCustomizeTopic(context: ActionRequest, args: CustomizeTopicSheet.Args) {
        // Passes the whole request on, with no section check here.
        CustomizeTopicSheet.show(context, args)
    }

    /** Joins the section, or asks before leaving it when the user is already a member. */
    fun toggleMembership(context: ActionRequest, args: MembershipSheet.Args) {
        // Like showCustomizeTopic, this hands the request and args straight to the sheet.
        MembershipSheet.show(context, args)
    }
}
