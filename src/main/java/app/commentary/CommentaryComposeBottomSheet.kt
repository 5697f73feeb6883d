package app.commentary

import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.compose.ui.platform.x0_2
import androidx.fragment.app.n0_2

import c0.f1_2

import com.flipboard.commentary.CommentaryViewModel
import com.flipboard.commentary.FlipsCommentaryViewModel
import com.flipboard.commentary.LikesCommentaryViewModel
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.mentions.MentionsViewModel

import h0.k2_2
import h0.p1_2
import h0.x1_2

import app.feed.items.Mention
import app.resources.R
import app.ui.ConfirmationDialog
import app.util.rememberFlowWithLifecycle
import timeutil.showKeyboard

import u.p0_2

import v.g0_2

/**
 * Bottom sheet that shows one of three views of a comment item: the comment thread, its likes or
 * its flips. Which one is chosen by the display type set in onCreate.
 */
class CommentaryComposeBottomSheet : ComposeBottomSheetFragment() {

    lateinit var imageLoader: h4.e_2

    /**
     * The owner resolves lazily to this fragment, so this view model is held in this fragment's
     * own store. The same holds for the three view models below.
     */
    private val commentaryViewModel: CommentaryViewModel by run {
        val owner by lazy(LazyThreadSafetyMode.NONE) { this }
        n0_2.b(
            this,
            CommentaryViewModel::class,
            { owner.viewModelStore },
            { owner.defaultViewModelCreationExtras },
            { owner.defaultViewModelProviderFactory },
        )
    }
    private val mentionsViewModel: MentionsViewModel by run {
        val owner by lazy(LazyThreadSafetyMode.NONE) { this }
        n0_2.b(
            this,
            MentionsViewModel::class,
            { owner.viewModelStore },
            { owner.defaultViewModelCreationExtras },
            { owner.defaultViewModelProviderFactory },
        )
    }
    /**
     * Likes and flips each get their own view model because their lists and error states are
     * separate from the comment thread's.
     */
    private val likesViewModel: LikesCommentaryViewModel by run {
        val owner by lazy(LazyThreadSafetyMode.NONE) { this }
        n0_2.b(
            this,
            LikesCommentaryViewModel::class,
            { owner.viewModelStore },
            { owner.defaultViewModelCreationExtras },
            { owner.defaultViewModelProviderFactory },
        )
    }
    private val flipsViewModel: FlipsCommentaryViewModel by run {
        val owner by lazy(LazyThreadSafetyMode.NONE) { this }
        n0_2.b(
            this,
            FlipsCommentaryViewModel::class,
            { owner.viewModelStore },
            { owner.defaultViewModelCreationExtras },
            { owner.defaultViewModelProviderFactory },
        )
    }

    /**
     * Stays null until setHostView is called. Until then, starting a reply does not raise the
     * keyboard.
     */
    private var hostView: androidx.appcompat.widget.l_2? = null

    override val sheetContent: (u.m_2, h0.j_2, Int) -> Unit = o0.c_2.c(
        -1353842517,
        true,
        { scope: u.m_2, composer: h0.j_2, changed: Int ->
            var dirty = changed
            // The mask checks on changed and dirty are part of the call convention used by every
            // composable in this file. Keep the masks and the flags passed to children unchanged
            // unless the signatures change with them.
            if ((dirty and 0x0E) == 0) {
                dirty = dirty or if (composer.P(scope)) 0x04 else 0x02
            }
            if ((dirty and 0x5B) == 0x12 && composer.k()) {
                composer.I()
            } else {
                if (h0.l_2.O()) {
                    h0.l_2.Z(-1353842517, dirty, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.sheetContent.<anonymous> (CommentaryComposeBottomSheet.kt:106)")
                }
                // All four comment streams are read here on every pass, even when the likes or
                // flips view is showing. Until a stream emits, the view uses its initial value: an
                // empty thread, Idle, or an empty list.
                val commentsFlapResultState = x1_2.a(
                    rememberFlowWithLifecycle(commentaryViewModel.commentThread, null, composer, 8, 2),
                    emptyCommentaryThread(),
                    null,
                    composer,
                    72,
                    2,
                )
                val likesFlapResultState = x1_2.a(
                    rememberFlowWithLifecycle(commentaryViewModel.commentReplyState, null, composer, 8, 2),
                    CommentActionResult.Idle,
                    null,
                    composer,
                    56,
                    2,
                )
                val flipsFlapResultState = x1_2.a(
                    rememberFlowWithLifecycle(mentionsViewModel.mentionSuggestions, null, composer, 8, 2),
                    emptyList<Mention>(),
                    null,
                    composer,
                    8,
                    2,
                )
                val likesMentions = x1_2.a(
                    rememberFlowWithLifecycle(mentionsViewModel.currentMentions, null, composer, 8, 2),
                    emptyList<Mention>(),
                    null,
                    composer,
                    8,
                    2,
                )
                val totalComments = x1_2.b(commentaryViewModel.commentCount, null, composer, 8, 1).value
                val commentsPage = x1_2.b(commentaryViewModel.commentaryErrorState, null, composer, 8, 1).value

                // Each branch is wrapped in its own x/O pair with a distinct key, and every x call
                // has a matching O on the same path. A display type outside the three known
                // sections draws nothing.
                when (commentaryViewModel.displayType) {
                    CommentarySection.COMMENTS -> {
                        composer.x(481990065)
                        // The count is narrowed to Int here, so the thread view only sees Int
                        // values.
                        scope.commentsSheetContent(
                            commentsFlapResultState.value,
                            likesFlapResultState.value,
                            flipsFlapResultState.value,
                            likesMentions.value,
                            totalComments.toInt(),
                            commentsPage,
                            composer,
                            dirty and 0x0E or 0x1009040,
                        )
                        composer.O()
                    }
                    CommentarySection.LIKES -> {
                        composer.x(481990526)
                        scope.likesSheetContent(composer, dirty and 0x0E or 0x40)
                        composer.O()
                    }
                    CommentarySection.FLIPS -> {
                        composer.x(481990621)
                        scope.flipsSheetContent(composer, dirty and 0x0E or 0x40)
                        composer.O()
                    }
                    else -> {
                        composer.x(481990682)
                        composer.O()
                    }
                }

                if (h0.l_2.O()) {
                    h0.l_2.Y()
                }
            }
        },
    ) as (u.m_2, h0.j_2, Int) -> Unit

    /**
     * Comment thread view: item headers with flip attribution, the thread itself, a reply bar when
     * commenting is allowed, and then the comment dialogs and the error toast.
     */
    fun u.m_2.commentsSheetContent(
        commentThread: CommentaryThread,
        commentReplyState: CommentActionResult,
        mentionSuggestions: List<Mention>,
        currentMentions: List<Mention>,
        commentCount: Int,
        commentaryErrorState: FlapRequestState,
        composer: h0.j_2,
        changed: Int,
    ) {
        val composer = composer.j(-72406205)
        if (h0.l_2.O()) {
            h0.l_2.Z(-72406205, changed, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.CommentsSheetContent (CommentaryComposeBottomSheet.kt:194)")
        }

        // Despite the name, this holds the comment item. It feeds both the headers and the
        // canComment check below.
        val showBlocklist = commentaryViewModel.commentItem
        val isBlocksMutable = commentaryViewModel.showFullCaption

        val scrollState = g0_2.a(0, 0, composer, 0, 3)
        val modifierCompanion = s0.g_2.l0
        val columnModifier = u.l_2.a(this, p0_2.l(modifierCompanion, 0.0f, 1, null), 1.0f, false, 2, null)

        // Sheet content: a column taking the remaining height that hosts the list
        composer.x(-483455358)
        val measurePolicy = u.k_2.a(u.a_2.a.g(), s0.a_2.a.k(), composer, 0)
        composer.x(-1323940314)
        val density = composer.a(x0_2.d())
        val layoutDirection = composer.a(x0_2.i())
        val viewConfiguration = composer.a(x0_2.m())
        val nodeFactory = n1.a_2.j0
        val constructor = nodeFactory.a()
        val materialized = l1.x_2.a(columnModifier)
        // The same node setup block appears in all three sheet views. The order of D, H-or-q, E,
        // the four updater writes and d is shared, so change all three together.
        if (composer.m() !is h0.f_2) {
            h0.i_2.c()
        }
        composer.D()
        if (composer.h()) {
            composer.H(constructor)
        } else {
            composer.q()
        }
        composer.E()
        val updater = k2_2.a(composer)
        k2_2.b(updater, measurePolicy, nodeFactory.d())
        k2_2.b(updater, density, nodeFactory.b())
        k2_2.b(updater, layoutDirection, nodeFactory.c())
        k2_2.b(updater, viewConfiguration, nodeFactory.f())
        composer.d()
        materialized(p1_2.a(p1_2.b(composer)), composer, 0)
        composer.x(2058660585)
        composer.x(-1163856341)
        v.f_2.a(
            r.g_2.b(
                p0_2.j(modifierCompanion, 0.0f, 1, null),
                q1.c_2.a(R.color.commentary_background, composer, 0),
                null,
                2,
                null,
            ),
            scrollState,
            null,
            false,
            null,
            null,
            null,
            false,
            { lazyListScope: v.c0_2 ->
                lazyListScope.addCommentItemHeaders(showBlocklist, isBlocksMutable, true)
                // Tapping reply stores the reply and raises the keyboard. Tapping a mention opens
                // only a section link whose remoteId matches that mention.
                CommentThreadItems(
                    lazyListScope,
                    commentThread,
                    mentionSuggestions,
                    commentCount,
                    { reply: ReplyComment -> submitCommentReply(reply) },
                    { mention: Mention, sectionLinks: List<ValidSectionLink>? -> openMatchingSectionLink(mention, sectionLinks) },
                )
            },
            composer,
            0,
            252,
        )
        // These five closing calls balance the opening x calls and the node start above. Changing
        // one side without the other breaks the pairing.
        composer.O()
        composer.O()
        composer.s()
        composer.O()
        composer.O()

        // Reply UI
        composer.x(-1456744854)
        // When the item does not allow comments, the reply banner and the input are both left out.
        if (showBlocklist.canComment) {
            val replyText = commentaryViewModel.replyComment
            composer.x(-1456744774)
            // The banner only appears while a reply target is set. A null text shows as an empty
            // string, and closing the banner clears the target.
            replyText?.let {
                ReplyBanner(
                    it.text ?: "",
                    { commentaryViewModel.updateReplyComment(null) },
                    composer,
                    0,
                )
            }
            composer.O()

            f1_2.a(
                null,
                null,
                0L,
                0L,
                null,
                f2.h_2.m(8.0f),
                o0.c_2.b(composer, 890031308, true, { surfaceComposer: h0.j_2, _: Int ->
                    CommentInput(commentReplyState, currentMentions, commentaryViewModel, mentionsViewModel, surfaceComposer, 0)
                }) as (h0.j_2, Int) -> Unit,
                composer,
                1769472,
                31,
            )
        }
        composer.O()

        // Dialogs for Comments
        showBlockUserConfirmationDialogIfPresent(composer, 8)
        showDeleteConfirmationDialogIfPresent(composer, 8)
        showReportConfirmationDialogIfPresent(composer, 8)
        showToxicCommentDialogIfPresent(composer, 8)
        // Unlike the likes and flips views, this call is not guarded by an Idle check. Idle is
        // handled as a no-op inside the function anyway.
        showGenericCommentaryError(
            commentaryErrorState,
            composer,
            (changed shr 18) and 0x0E or 0x40,
        )
        if (h0.l_2.O()) {
            h0.l_2.Y()
        }
        // The restart lambda re-runs this function with the same arguments and with bit 1 set in
        // changed.
        composer.n()?.a { nextComposer: h0.j_2, _: Int ->
            commentsSheetContent(
                commentThread,
                commentReplyState,
                mentionSuggestions,
                currentMentions,
                commentCount,
                commentaryErrorState,
                nextComposer,
                changed or 1,
            )
        }
    }

    /**
     * Flips view: item headers without flip attribution, a count header, then one row per flip.
     */
    fun u.m_2.flipsSheetContent(composer: h0.j_2, changed: Int) {
        val composer = composer.j(-1235694185)
        if (h0.l_2.O()) {
            h0.l_2.Z(-1235694185, changed, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.FlipsSheetContent (CommentaryComposeBottomSheet.kt:366)")
        }

        val showBlocksList = commentaryViewModel.commentItem
        val isBlocksMutable = commentaryViewModel.showFullCaption

        val flips = x1_2.a(
            rememberFlowWithLifecycle(flipsViewModel.commentaryList, null, composer, 8, 2),
            emptyList<Commentary>(),
            null,
            composer,
            8,
            2,
        )
        val commentsPageState = x1_2.b(flipsViewModel.errorState, null, composer, 8, 1)
        composer.x(1582783702)
        // The error is only passed on when it is not Idle. The toast therefore shows before the
        // list is laid out.
        if (commentsPageState.value != FlapRequestState.Idle) {
            showGenericCommentaryError(
                commentsPageState.value,
                composer,
                0x40,
            )
        }
        composer.O()

        val scrollState = g0_2.a(0, 0, composer, 0, 3)
        val modifierCompanion = s0.g_2.l0
        val columnModifier = u.l_2.a(this, p0_2.l(modifierCompanion, 0.0f, 1, null), 1.0f, false, 2, null)

        // Sheet content: a column taking the remaining height that hosts the list
        composer.x(-483455358)
        val measurePolicy = u.k_2.a(u.a_2.a.g(), s0.a_2.a.k(), composer, 0)
        composer.x(-1323940314)
        val density = composer.a(x0_2.d())
        val layoutDirection = composer.a(x0_2.i())
        val viewConfiguration = composer.a(x0_2.m())
        val nodeFactory = n1.a_2.j0
        val constructor = nodeFactory.a()
        val materialized = l1.x_2.a(columnModifier)
        if (composer.m() !is h0.f_2) {
            h0.i_2.c()
        }
        composer.D()
        if (composer.h()) {
            composer.H(constructor)
        } else {
            composer.q()
        }
        composer.E()
        val updater = k2_2.a(composer)
        k2_2.b(updater, measurePolicy, nodeFactory.d())
        k2_2.b(updater, density, nodeFactory.b())
        k2_2.b(updater, layoutDirection, nodeFactory.c())
        k2_2.b(updater, viewConfiguration, nodeFactory.f())
        composer.d()
        materialized(p1_2.a(p1_2.b(composer)), composer, 0)
        composer.x(2058660585)
        composer.x(-1163856341)
        v.f_2.a(
            p0_2.j(modifierCompanion, 0.0f, 1, null),
            scrollState,
            null,
            false,
            null,
            null,
            null,
            false,
            { lazyListScope: v.c0_2 ->
                lazyListScope.addCommentItemHeaders(showBlocksList, isBlocksMutable, false)
                // The count header uses the current list size, so it reads 0 until the first
                // emission.
                v.b0_2.a(
                    lazyListScope,
                    "flipsCount",
                    null,
                    o0.c_2.c(365372749, true, { _: Any?, itemComposer: h0.j_2, _: Int ->
                        FlipsCountHeader(flips.value.size, itemComposer, 0)
                    }) as (Any?, h0.j_2, Int) -> Unit,
                    2,
                    null,
                )
                val items = flips.value
                val contentType = { _: Commentary -> null }
                // Unlike the likes list, no key function is passed here. Flip rows are identified
                // only by their index.
                lazyListScope.a(
                    items.size,
                    null,
                    { index: Int -> contentType(items[index]) },
                    o0.c_2.c(-632812321, true, { _: Any?, index: Int, itemComposer: h0.j_2, _: Int ->
                        CommentaryRow(items[index], imageLoader, { link: ValidSectionLink -> openSectionLink(link) }, itemComposer, 8)
                    }) as (Any?, Int, h0.j_2, Int) -> Unit,
                )
            },
            composer,
            6,
            252,
        )
        composer.O()
        composer.O()
        composer.s()
        composer.O()
        composer.O()
        if (h0.l_2.O()) {
            h0.l_2.Y()
        }
        composer.n()?.a { nextComposer: h0.j_2, _: Int ->
            flipsSheetContent(nextComposer, changed or 1)
        }
    }

    /**
     * Likes view: the same layout as the flips view, but fed by the likes view model.
     */
    fun u.m_2.likesSheetContent(composer: h0.j_2, changed: Int) {
        val composer = composer.j(2020452033)
        if (h0.l_2.O()) {
            h0.l_2.Z(2020452033, changed, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.LikesSheetContent (CommentaryComposeBottomSheet.kt:324)")
        }

        val showBlocksList = commentaryViewModel.commentItem
        val isBlocksMutable = commentaryViewModel.showFullCaption

        val likes = x1_2.a(
            rememberFlowWithLifecycle(likesViewModel.commentaryList, null, composer, 8, 2),
            emptyList<Commentary>(),
            null,
            composer,
            8,
            2,
        )
        val commentsPageState = x1_2.b(likesViewModel.errorState, null, composer, 8, 1)
        composer.x(-293915514)
        if (commentsPageState.value != FlapRequestState.Idle) {
            showGenericCommentaryError(
                commentsPageState.value,
                composer,
                0x40,
            )
        }
        composer.O()

        val scrollState = g0_2.a(0, 0, composer, 0, 3)
        val modifierCompanion = s0.g_2.l0
        val columnModifier = u.l_2.a(this, p0_2.l(modifierCompanion, 0.0f, 1, null), 1.0f, false, 2, null)

        // Sheet content: a column taking the remaining height that hosts the list
        composer.x(-483455358)
        val measurePolicy = u.k_2.a(u.a_2.a.g(), s0.a_2.a.k(), composer, 0)
        composer.x(-1323940314)
        val density = composer.a(x0_2.d())
        val layoutDirection = composer.a(x0_2.i())
        val viewConfiguration = composer.a(x0_2.m())
        val nodeFactory = n1.a_2.j0
        val constructor = nodeFactory.a()
        val materialized = l1.x_2.a(columnModifier)
        if (composer.m() !is h0.f_2) {
            h0.i_2.c()
        }
        composer.D()
        if (composer.h()) {
            composer.H(constructor)
        } else {
            composer.q()
        }
        composer.E()
        val updater = k2_2.a(composer)
        k2_2.b(updater, measurePolicy, nodeFactory.d())
        k2_2.b(updater, density, nodeFactory.b())
        k2_2.b(updater, layoutDirection, nodeFactory.c())
        k2_2.b(updater, viewConfiguration, nodeFactory.f())
        composer.d()
        materialized(p1_2.a(p1_2.b(composer)), composer, 0)
        composer.x(2058660585)
        composer.x(-1163856341)
        v.f_2.a(
            p0_2.j(modifierCompanion, 0.0f, 1, null),
            scrollState,
            null,
            false,
            null,
            null,
            null,
            false,
            { lazyListScope: v.c0_2 ->
                lazyListScope.addCommentItemHeaders(showBlocksList, isBlocksMutable, false)
                v.b0_2.a(
                    lazyListScope,
                    "likesCount",
                    null,
                    o0.c_2.c(-673448329, true, { _: Any?, itemComposer: h0.j_2, _: Int ->
                        LikesCountHeader(likes.value.size, itemComposer, 0)
                    }) as (Any?, h0.j_2, Int) -> Unit,
                    2,
                    null,
                )
                val counted = likes.value
                // Rows are keyed by commentary.id, so each id should appear only once in the list.
                val itemKey = { commentary: Commentary -> commentary.id }
                val contentType = { _: Commentary -> null }
                lazyListScope.a(
                    counted.size,
                    { index: Int -> itemKey(counted[index]) },
                    { index: Int -> contentType(counted[index]) },
                    o0.c_2.c(-632812321, true, { _: Any?, index: Int, itemComposer: h0.j_2, _: Int ->
                        CommentaryRow(counted[index], imageLoader, { link: ValidSectionLink -> openSectionLink(link) }, itemComposer, 8)
                    }) as (Any?, Int, h0.j_2, Int) -> Unit,
                )
            },
            composer,
            6,
            252,
        )
        composer.O()
        composer.O()
        composer.s()
        composer.O()
        composer.O()
        if (h0.l_2.O()) {
            h0.l_2.Y()
        }
        composer.n()?.a { nextComposer: h0.j_2, _: Int ->
            likesSheetContent(nextComposer, changed or 1)
        }
    }

    /**
     * Shown while isBlockUserDialogVisible holds. Confirming calls blockUser, and dismissing only
     * hides the dialog.
     */
    private fun showBlockUserConfirmationDialogIfPresent(composer: h0.j_2, changed: Int) {
        val composer = composer.j(-1751357124)
        if (h0.l_2.O()) {
            h0.l_2.Z(-1751357124, changed, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayBlockUserConfirmationDialogIfPresent (CommentaryComposeBottomSheet.kt:477)")
        }

        p.c_2.d(
            commentaryViewModel.isBlockUserDialogVisible,
            null,
            null,
            null,
            null,
            o0.c_2.b(composer, 13494116, true, { _: p.d_2, dialogComposer: h0.j_2, dialogChanged: Int ->
                if (h0.l_2.O()) {
                    h0.l_2.Z(13494116, dialogChanged, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayBlockUserConfirmationDialogIfPresent.<anonymous> (CommentaryComposeBottomSheet.kt:478)")
                }
                ConfirmationDialog(
                    { commentaryViewModel.dismissBlockUserDialog() },
                    q1.g_2.b(R.string.block_user_confirm, dialogComposer, 0),
                    { commentaryViewModel.blockUser() },
                    null,
                    q1.g_2.b(R.string.cancel, dialogComposer, 0),
                    null,
                    CommentaryDialogTexts.blockUserTitle,
                    CommentaryDialogTexts.blockUserText,
                    false,
                    0L,
                    0L,
                    null,
                    false,
                    false,
                    dialogComposer,
                    14155776,
                    0,
                    16168,
                )
                if (h0.l_2.O()) {
                    h0.l_2.Y()
                }
            }) as (p.d_2, h0.j_2, Int) -> Unit,
            composer,
            196608,
            30,
        )
        if (h0.l_2.O()) {
            h0.l_2.Y()
        }
        composer.n()?.a { nextComposer: h0.j_2, _: Int ->
            showBlockUserConfirmationDialogIfPresent(nextComposer, changed or 1)
        }
    }

    /**
     * Shown while isDeleteDialogVisible holds. Confirming deletes the comment held by the view
     * model.
     */
    private fun showDeleteConfirmationDialogIfPresent(composer: h0.j_2, changed: Int) {
        val composer = composer.j(1775489111)
        if (h0.l_2.O()) {
            h0.l_2.Z(1775489111, changed, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayDeleteConfirmationDialogIfPresent (CommentaryComposeBottomSheet.kt:426)")
        }

        p.c_2.d(
            commentaryViewModel.isDeleteDialogVisible,
            null,
            null,
            null,
            null,
            o0.c_2.b(composer, -1644739793, true, { _: p.d_2, dialogComposer: h0.j_2, dialogChanged: Int ->
                if (h0.l_2.O()) {
                    h0.l_2.Z(-1644739793, dialogChanged, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayDeleteConfirmationDialogIfPresent.<anonymous> (CommentaryComposeBottomSheet.kt:427)")
                }
                ConfirmationDialog(
                    { commentaryViewModel.dismissDeleteDialog() },
                    q1.g_2.b(R.string.delete_confirm, dialogComposer, 0),
                    { commentaryViewModel.deleteComment() },
                    null,
                    q1.g_2.b(R.string.cancel, dialogComposer, 0),
                    null,
                    CommentaryDialogTexts.deleteTitle,
                    CommentaryDialogTexts.deleteText,
                    false,
                    0L,
                    0L,
                    null,
                    false,
                    false,
                    dialogComposer,
                    14155776,
                    0,
                    16168,
                )
                if (h0.l_2.O()) {
                    h0.l_2.Y()
                }
            }) as (p.d_2, h0.j_2, Int) -> Unit,
            composer,
            196608,
            30,
        )
        if (h0.l_2.O()) {
            h0.l_2.Y()
        }
        composer.n()?.a { nextComposer: h0.j_2, _: Int ->
            showDeleteConfirmationDialogIfPresent(nextComposer, changed or 1)
        }
    }

    /**
     * Shows a long toast for a Success state and then clears the commentary error. Idle shows
     * nothing.
     */
    private fun showGenericCommentaryError(commentaryErrorState: FlapRequestState, composer: h0.j_2, changed: Int) {
        val composer = composer.j(1535099343)
        if (h0.l_2.O()) {
            h0.l_2.Z(1535099343, changed, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayGenericCommentaryError (CommentaryComposeBottomSheet.kt:409)")
        }

        when (commentaryErrorState) {
            is FlapRequestState.Success -> {
                // A null or blank message falls back to the generic_error string, so the toast
                // never shows empty text.
                val msg = if (commentaryErrorState.flapResult.text.isNullOrBlank()) {
                    getString(R.string.generic_error)
                } else {
                    commentaryErrorState.flapResult.text
                }
                Toast.makeText(
                    requireContext(),
                    msg,
                    Toast.LENGTH_LONG,
                ).show()
                // This always clears the error on the comment view model, including when the state
                // came from the likes or flips view model.
                commentaryViewModel.clearCommentaryError()
            }
            FlapRequestState.Idle -> Unit
        }

        if (h0.l_2.O()) {
            h0.l_2.Y()
        }
        composer.n()?.a { nextComposer: h0.j_2, _: Int ->
            showGenericCommentaryError(commentaryErrorState, nextComposer, changed or 1)
        }
    }

    /**
     * Shown while isReportDialogVisible holds. Confirming calls reportComment.
     */
    private fun showReportConfirmationDialogIfPresent(composer: h0.j_2, changed: Int) {
        val composer = composer.j(63079712)
        if (h0.l_2.O()) {
            h0.l_2.Z(63079712, changed, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayReportConfirmationDialogIfPresent (CommentaryComposeBottomSheet.kt:499)")
        }

        p.c_2.d(
            commentaryViewModel.isReportDialogVisible,
            null,
            null,
            null,
            null,
            o0.c_2.b(composer, 937818104, true, { _: p.d_2, dialogComposer: h0.j_2, dialogChanged: Int ->
                if (h0.l_2.O()) {
                    h0.l_2.Z(937818104, dialogChanged, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayReportConfirmationDialogIfPresent.<anonymous> (CommentaryComposeBottomSheet.kt:500)")
                }
                ConfirmationDialog(
                    { commentaryViewModel.dismissReportDialog() },
                    q1.g_2.b(R.string.report_confirm, dialogComposer, 0),
                    { commentaryViewModel.reportComment() },
                    null,
                    q1.g_2.b(R.string.cancel, dialogComposer, 0),
                    null,
                    CommentaryDialogTexts.reportTitle,
                    CommentaryDialogTexts.reportText,
                    false,
                    0L,
                    0L,
                    null,
                    false,
                    false,
                    dialogComposer,
                    14155776,
                    0,
                    16168,
                )
                if (h0.l_2.O()) {
                    h0.l_2.Y()
                }
            }) as (p.d_2, h0.j_2, Int) -> Unit,
            composer,
            196608,
            30,
        )
        if (h0.l_2.O()) {
            h0.l_2.Y()
        }
        composer.n()?.a { nextComposer: h0.j_2, _: Int ->
            showReportConfirmationDialogIfPresent(nextComposer, changed or 1)
        }
    }

    /**
     * The toxic comment dialog has no confirm action: both of its callbacks only dismiss it. Its
     * message is composed from the view model rather than being fixed text.
     */
    private fun showToxicCommentDialogIfPresent(composer: h0.j_2, changed: Int) {
        val composer = composer.j(1565675263)
        if (h0.l_2.O()) {
            h0.l_2.Z(1565675263, changed, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayToxicCommentDialogIfPresent (CommentaryComposeBottomSheet.kt:448)")
        }

        p.c_2.d(
            commentaryViewModel.isToxicCommentDialogVisible,
            null,
            null,
            null,
            null,
            o0.c_2.b(composer, -2107980841, true, { _: p.d_2, dialogComposer: h0.j_2, dialogChanged: Int ->
                if (h0.l_2.O()) {
                    h0.l_2.Z(-2107980841, dialogChanged, -1, "com.flipboard.commentary.CommentaryComposeBottomSheet.displayToxicCommentDialogIfPresent.<anonymous> (CommentaryComposeBottomSheet.kt:449)")
                }
                // Remembered across recompositions, starts out true
                var remembered = dialogComposer.y()
                if (remembered === h0.j_2.a.a()) {
                    remembered = true
                    dialogComposer.r(remembered)
                }
                // The dismiss-request lambda and the button lambda capture this same local. Once
                // the button clears it, a later dismiss request from the same pass does not call
                // dismissToxicCommentDialog a second time.
                var isDialogActive = remembered as Boolean
                ConfirmationDialog(
                    { if (isDialogActive) commentaryViewModel.dismissToxicCommentDialog() },
                    q1.g_2.b(R.string.toxic_comment_confirm, dialogComposer, 0),
                    null,
                    null,
                    q1.g_2.b(R.string.toxic_comment_dismiss, dialogComposer, 0),
                    {
                        isDialogActive = false
                        commentaryViewModel.dismissToxicCommentDialog()
                    },
                    CommentaryDialogTexts.toxicCommentTitle,
                    o0.c_2.b(dialogComposer, 2049884803, true, { textComposer: h0.j_2, _: Int ->
                        ToxicCommentMessage(commentaryViewModel, textComposer, 8)
                    }) as (h0.j_2, Int) -> Unit,
                    false,
                    0L,
                    0L,
                    null,
                    false,
                    false,
                    dialogComposer,
                    14155776,
                    0,
                    16140,
                )
                if (h0.l_2.O()) {
                    h0.l_2.Y()
                }
            }) as (p.d_2, h0.j_2, Int) -> Unit,
            composer,
            196608,
            30,
        )
        if (h0.l_2.O()) {
            h0.l_2.Y()
        }
        composer.n()?.a { nextComposer: h0.j_2, _: Int ->
            showToxicCommentDialogIfPresent(nextComposer, changed or 1)
        }
    }

    /**
     * A null list or no matching remoteId opens nothing. When several links match, only the first
     * one is used.
     */
    private fun openMatchingSectionLink(mention: Mention, sectionLinks: List<ValidSectionLink>?) {
        sectionLinks?.find { it.remoteId == mention.remoteId }?.let { openSectionLink(it) }
    }

    /**
     * The reply is stored before the keyboard is raised, so the input already holds the reply
     * target when it gains focus.
     */
    private fun submitCommentReply(reply: ReplyComment) {
        commentaryViewModel.updateReplyComment(reply)
        hostView?.let { showKeyboard(it) }
    }

    /**
     * Does nothing once the fragment has no context, for example after it is detached.
     */
    private fun openSectionLink(link: ValidSectionLink) {
        context?.let { commentaryViewModel.sectionNavigator.openSectionLink(it, link, commentaryViewModel.navContext) }
    }

    companion object {
        private const val ARGUMENT_COMMENT_ITEM = "argument_comment_item"
        private const val ARGUMENT_SHOW_FULL_CAPTION = "argument_show_full_caption"
        private const val ARGUMENT_NAVIGATION_CONTEXT = "argument_nav_context"
        private const val ARGUMENT_COMMENTARY_DISPLAY_TYPE = "argument_commentary_display_type"

        /**
         * The display type is stored as a Serializable. onCreate reads it back in two ways,
         * depending on the SDK level.
         */
        fun newInstance(commentItem: CommentItem, showFullCaption: Boolean, navContext: String, type: CommentarySection) = CommentaryComposeBottomSheet().apply {
            arguments = Bundle().apply {
                putParcelable(ARGUMENT_COMMENT_ITEM, commentItem)
                putBoolean(ARGUMENT_SHOW_FULL_CAPTION, showFullCaption)
                putString(ARGUMENT_NAVIGATION_CONTEXT, navContext)
                putSerializable(ARGUMENT_COMMENTARY_DISPLAY_TYPE, type)
            }
        }
    }

    /**
     * Must be called before a reply is started for the keyboard to appear. The reference is kept
     * until replaced.
     */
    fun setHostView(hostView: androidx.appcompat.widget.l_2) {
        this.hostView = hostView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments or a comment item, the sheet dismisses itself and returns before any
        // view model is initialized.
        val arguments = arguments ?: return dismiss()
        val item = arguments.getParcelable<CommentItem>(ARGUMENT_COMMENT_ITEM) ?: return dismiss()
        // A missing flag reads as false.
        val isShowingFullCaption = this.arguments?.getBoolean(ARGUMENT_SHOW_FULL_CAPTION) ?: false
        // On SDK 33 and newer the typed lookup is used. On older levels the value is cast, and a
        // missing or wrong type falls back to COMMENTS.
        val commentarySectionDisplayType = (if (Build.VERSION.SDK_INT >= 33) {
            this.arguments?.getSerializable(ARGUMENT_COMMENTARY_DISPLAY_TYPE, CommentarySection::class.java)
        } else {
            this.arguments?.getSerializable(ARGUMENT_COMMENTARY_DISPLAY_TYPE) as? CommentarySection
        }) ?: CommentarySection.COMMENTS

        val model = commentaryViewModel
        // A missing navigation context defaults to "social_card". The comment view model is
        // initialized before the likes and flips lists load, and all three use the same item.
        model.initialize(item, isShowingFullCaption, this.arguments?.getString(ARGUMENT_NAVIGATION_CONTEXT) ?: "social_card", commentarySectionDisplayType)
        likesViewModel.load(item)
        flipsViewModel.load(item)
        // The display type was already passed to initialize. It is set again here so that the
        // sheet reads it from displayType.
        commentaryViewModel.updateDisplayType(commentarySectionDisplayType)
    }

    /**
     * Adds the shared header rows at the top of each list. Status items get a status header with
     * section links, and all other items get the item header.
     */
    fun v.c0_2.addCommentItemHeaders(
        commentItem: CommentItem,
        showFullCaption: Boolean,
        showFlipAttribution: Boolean,
    ) {
        if (commentItem.item.isStatus) {
            v.b0_2.a(
                this,
                "contextStatusHeader",
                null,
                o0.c_2.c(-2020327144, true, { _: Any?, itemComposer: h0.j_2, _: Int ->
                    CommentaryStatusHeader(commentItem, showFullCaption, imageLoader, { link: ValidSectionLink -> openSectionLink(link) }, itemComposer, 8)
                }) as (Any?, h0.j_2, Int) -> Unit,
                2,
                null,
            )
        } else {
            v.b0_2.b(
                this,
                "contextItemHeader",
                null,
                o0.c_2.c(610295180, true, { _: Any?, itemComposer: h0.j_2, _: Int ->
                    CommentaryItemHeader(commentItem, itemComposer, 8)
                }) as (Any?, h0.j_2, Int) -> Unit,
                2,
                null,
            )
        }

        // Flip attribution appears only when the caller asks for it and the item has one. Only the
        // comment thread view asks for it.
        if (showFlipAttribution) {
            val flipAttribution = commentItem.flipAttribution
            if (flipAttribution != null) {
                v.b0_2.a(
                    this,
                    "flipAttribution",
                    null,
                    o0.c_2.c(-628027916, true, { _: Any?, itemComposer: h0.j_2, _: Int ->
                        FlipAttributionHeader(flipAttribution, showFullCaption, commentItem, { link: ValidSectionLink -> openSectionLink(link) }, itemComposer, 8)
                    }) as (Any?, h0.j_2, Int) -> Unit,
                    2,
                    null,
                )
            }
        }
    }
}
