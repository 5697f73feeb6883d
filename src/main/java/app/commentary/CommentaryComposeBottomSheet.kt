/*
 * Shows the comments, likes or flips of one item in a Compose bottom sheet, with the section
 * chosen by a display type passed in the fragment arguments. newInstance packs the item, caption
 * flag, navigation context and display type into a Bundle, and onCreate unpacks them into the
 * fragment-scoped view models. sheetContent then collects the view models' flows as Compose state
 * and hands the values to one of three section composables. Each section builds a LazyColumn with
 * the same item headers. The comments section also adds paging, a reply input and confirmation
 * dialogs that are driven by flags in CommentaryViewModel.
 */
package app.commentary

import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner

import com.flipboard.commentary.CommentaryViewModel
import com.flipboard.commentary.FlipsCommentaryViewModel
import com.flipboard.commentary.LikesCommentaryViewModel
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.mentions.MentionsViewModel

import app.feed.items.Mention
import app.resources.R
import app.ui.ConfirmationDialog
import kotlin.jvm.internal.Ref
import timeutil.showKeyboard

@OptIn(ExperimentalFoundationApi::class)
class CommentaryComposeBottomSheet : ComposeBottomSheetFragment() {

    lateinit var imageLoader: coil.ImageLoader

    /**
     * Created on first access and scoped to this fragment's own ViewModelStore. onCreate is the
     * first reader, so the fragment must already be attached to its FragmentManager by then, or
     * reading the store throws.
     */
    private val commentaryViewModel: CommentaryViewModel by run {
        val owner by lazy(LazyThreadSafetyMode.NONE) { this }
        createViewModelLazy(
            CommentaryViewModel::class,
            { owner.viewModelStore },
            { owner.defaultViewModelCreationExtras },
            { owner.defaultViewModelProviderFactory },
        )
    }
    /**
     * Scoped to this fragment the same way as commentaryViewModel. It feeds the mention
     * suggestions and current mentions into the comment input.
     */
    private val mentionsViewModel: MentionsViewModel by run {
        val owner by lazy(LazyThreadSafetyMode.NONE) { this }
        createViewModelLazy(
            MentionsViewModel::class,
            { owner.viewModelStore },
            { owner.defaultViewModelCreationExtras },
            { owner.defaultViewModelProviderFactory },
        )
    }
    private val likesViewModel: LikesCommentaryViewModel by run {
        val owner by lazy(LazyThreadSafetyMode.NONE) { this }
        createViewModelLazy(
            LikesCommentaryViewModel::class,
            { owner.viewModelStore },
            { owner.defaultViewModelCreationExtras },
            { owner.defaultViewModelProviderFactory },
        )
    }
    /**
     * Also owned by this fragment, but the store and the factory come through
     * ViewModelStoreProvider3 and DefaultViewModelFactoryProvider2, both of which get the lazy
     * owner.
     */
    private val flipsViewModel: FlipsCommentaryViewModel by run {
        val owner = lazy(LazyThreadSafetyMode.NONE) { this }
        createViewModelLazy(
            FlipsCommentaryViewModel::class,
            ViewModelStoreProvider3(owner),
            { defaultViewModelCreationExtras },
            DefaultViewModelFactoryProvider2(this, owner),
        )
    }

    /**
     * The reply EditText is registered by CommentInput through setHostView. It stays null until
     * then, and while it is null submitCommentReply stores the draft without raising the keyboard.
     */
    private var hostView: AppCompatEditText? = null

    /**
     * The thread and reply flows are created inside remember, so a recomposition does not request
     * new flows. Their initial values (an empty thread, Idle) are what the sheet draws until the
     * first emission.
     */
    override val sheetContent: @Composable ColumnScope.() -> Unit = {
        val commentThreadState = remember { commentaryViewModel.commentsThread() }.collectAsState(
            getEmptyThread(),
        )
        val replyState = remember { commentaryViewModel.replyCommentState() }.collectAsState(
            SubmitResult.Idle,
        )
        val mentionSuggestionsState = mentionsViewModel.mentionSuggestions.collectAsState(
            emptyList<Mention>(),
        )
        val currentMentionsState = mentionsViewModel.currentMentions.collectAsState(
            emptyList<Mention>(),
        )
        val totalComments = commentaryViewModel.commentCount.collectAsState().value
        val commentsPage = commentaryViewModel.commentsState.collectAsState().value

        // A display type outside the three known sections draws nothing.
        when (commentaryViewModel.getDisplayType()) {
            // The only section that takes the collected comment state. Likes and flips collect
            // their own flows.
            CommentarySection.COMMENTS -> {
                commentsSheetContent(
                    commentThreadState.value,
                    replyState.value,
                    mentionSuggestionsState.value,
                    currentMentionsState.value,
                    totalComments,
                    commentsPage,
                )
            }
            CommentarySection.LIKES -> {
                likesSheetContent()
            }
            CommentarySection.FLIPS -> {
                flipsSheetContent()
            }
        }
    }

    /**
     * The list takes the leftover height and the reply area sits under it in the same ColumnScope.
     * The dialogs and the error toast are composed after both, so they react to view-model flags
     * on every recomposition.
     */
    @Composable
    fun ColumnScope.commentsSheetContent(
        commentThread: CommentaryThread,
        commentReplyState: SubmitResult,
        mentionSuggestions: List<Mention>,
        currentMentions: List<Mention>,
        commentCount: Int,
        commentaryErrorState: FlapRequestState,
    ) {
        // The comment item feeds both the headers and the canComment check below.
        val commentItem = commentaryViewModel.getCommentItem()
        // init() keeps the sheet's show-full-caption flag in its isReply slot.
        val showFullCaption = commentaryViewModel.isReply()

        val scrollState = rememberLazyListState()
        // weight(1f) lets the list fill only the space the reply banner and input leave free.
        // Without it, fillMaxSize would push the input off the sheet.
        val columnModifier = Modifier.weight(1.0f).fillMaxWidth()

        // Sheet content: a column taking the remaining height that hosts the list
        Column(columnModifier) {
        LazyColumn(
            Modifier.fillMaxSize().background(
                colorResource(R.color.commentary_background),
            ),
            scrollState,
        ) {
                // The comments section is the only caller that passes true, so only it shows the
                // flip attribution row.
                addCommentItemHeaders(commentItem, showFullCaption, true)
                // The draft reaches the thread items only when it is a
                // CommentActionResult.Success. Any other draft state passes null.
                CommentThreadItems(
                    this,
                    commentThread,
                    commentCount,
                    (commentaryViewModel.commentDraft as? CommentActionResult.Success)?.commentary,
                    { reply: CommentActionResult -> submitCommentReply(reply) },
                    ClearSelectionAction(this@CommentaryComposeBottomSheet),
                    { mention: Mention, sectionLinks: List<ValidSectionLink>? -> openMatchingSectionLink(mention, sectionLinks) },
                    { commentary: Commentary -> commentaryViewModel.buildMenuItems(requireContext(), false, commentary) },
                )
        }
        // The next page is asked for once the last row of the loaded thread comes into view.
        val reachedEnd = remember(scrollState) {
            // Header rows count toward totalItemsCount. With 12 rows in total, the result becomes
            // true once row index 11 is visible. With 0 rows, it stays false.
            derivedStateOf {
                val info = scrollState.layoutInfo
                info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 1
            }
        }
        // Keying on pageKey restarts the effect after each page arrives. If the list is still
        // scrolled to the end, the next page is requested at once. Paging stops when hasPageKey is
        // false.
        LaunchedEffect(reachedEnd.value, commentThread.pageKey) {
            if (reachedEnd.value && commentThread.hasPageKey) {
                commentaryViewModel.loadMoreSelected()
            }
        }
        }

        // Reply UI
        // When the item does not allow comments, the reply banner and the input are both left out.
        if (commentItem.allowCommenting) {
            // The same draft drives the banner here and the quoted reply in the thread.
            // ClearSelectionAction removes both.
            val replyText = commentaryViewModel.commentDraft
            replyText?.let {
                ReplyBanner(
                    it.text ?: "",
                    { ClearSelectionAction(this@CommentaryComposeBottomSheet).invoke() },
                )
            }

            // The raised surface separates the input from the list above it.
            Surface(
                elevation = 8.0f.dp,
            ) {
                    // Passing ::setHostView lets the input give back its EditText, which
                    // submitCommentReply later focuses for typing.
                    CommentInput(commentReplyState, mentionSuggestions, commentaryViewModel, mentionsViewModel, SendCommentAction(Ref.BooleanRef(), this@CommentaryComposeBottomSheet), ::setHostView)
            }
        }

        // Dialogs for Comments
        showBlockUserConfirmationDialogIfPresent()
        // Each dialog is composed on every pass but is only visible while its view-model flag
        // holds. Several dialogs can therefore appear at once if several flags are set.
        showDeleteConfirmationDialogIfPresent()
        showReportConfirmationDialogIfPresent()
        showToxicCommentDialogIfPresent()
        showGenericCommentaryError(
            commentaryErrorState,
        )
    }

    /**
     * Works like likesSheetContent, but reads from flipsViewModel and keys its rows differently.
     */
    @Composable
    fun ColumnScope.flipsSheetContent() {
        val commentItem = commentaryViewModel.getCommentItem()
        val showFullCaption = commentaryViewModel.isReply()

        val flips = flipsViewModel.commentsFlow.collectAsState(
            emptyList<Commentary>(),
        )
        val commentsPageState = flipsViewModel.stateFlow.collectAsState()
        // Idle draws no toast. Any other state goes to showGenericCommentaryError, which launches
        // the toast.
        if (commentsPageState.value != FlapRequestState.Idle) {
            showGenericCommentaryError(
                commentsPageState.value,
            )
        }

        val scrollState = rememberLazyListState()
        val columnModifier = Modifier.weight(1.0f).fillMaxWidth()

        // Sheet content: a column taking the remaining height that hosts the list
        Column(columnModifier) {
        LazyColumn(
            Modifier.fillMaxSize(),
            scrollState,
        ) {
                // false hides the flip attribution here, even when the item has one.
                addCommentItemHeaders(commentItem, showFullCaption, false)
                item(
                    "flipsCount",
                ) {
                    FlipsCountItem(flips)(this)
                }
                val items = flips.value
                val contentType = { _: Commentary -> null }
                // The key is null, so rows are identified by position. FlipsItemKeyMapper fills
                // the content-type slot.
                items(
                    items.size,
                    null,
                    FlipsItemKeyMapper(contentType, items),
                ) { index: Int ->
                    FlipsItemRenderer(items, this@CommentaryComposeBottomSheet)(this, index)
                }
        }
        }
    }

    @Composable
    fun ColumnScope.likesSheetContent() {
        val commentItem = commentaryViewModel.getCommentItem()
        val showFullCaption = commentaryViewModel.isReply()

        val likes = likesViewModel.commentsFlow.collectAsState(
            emptyList<Commentary>(),
        )
        val commentsPageState = likesViewModel.stateFlow.collectAsState()
        if (commentsPageState.value != FlapRequestState.Idle) {
            showGenericCommentaryError(
                commentsPageState.value,
            )
        }

        val scrollState = rememberLazyListState()
        val columnModifier = Modifier.weight(1.0f).fillMaxWidth()

        // Sheet content: a column taking the remaining height that hosts the list
        Column(columnModifier) {
        LazyColumn(
            Modifier.fillMaxSize(),
            scrollState,
        ) {
                // The likes count row is keyed "likesCount" and always comes right after the
                // headers.
                addCommentItemHeaders(commentItem, showFullCaption, false)
                item(
                    "likesCount",
                ) {
                    LikesCountItem(likes)(this)
                }
                val counted = likes.value
                // Rows are keyed by commentary id, so a row's state follows its like when the list
                // changes.
                val itemKey = { commentary: Commentary -> commentary.id ?: "" }
                val contentType = { _: Commentary -> null }
                // LikesItemKeyMapper fills the key slot and LikesItemMapper the content-type slot.
                // Both read the same snapshot, counted, taken from likes.value.
                items(
                    counted.size,
                    LikesItemKeyMapper(itemKey, counted),
                    LikesItemMapper(contentType, counted),
                ) { index: Int ->
                    LikesItemRenderer(counted, this@CommentaryComposeBottomSheet)(this, index)
                }
        }
        }
    }

    /**
     * Shown while isBlocking holds. Confirming calls blockComment, and dismissing only
     * hides the dialog.
     */
    @Composable
    private fun showBlockUserConfirmationDialogIfPresent() {
        // DismissFlagAction handles the dismiss request. Only the confirm button calls
        // blockComment.
        AnimatedVisibility(
            commentaryViewModel.isBlocking,
        ) {
                ConfirmationDialog(
                    DismissFlagAction(this@CommentaryComposeBottomSheet),
                    stringResource(R.string.block_user_confirm),
                    { commentaryViewModel.blockComment() },
                    stringResource(R.string.cancel),
                    null,
                    CommentaryDialogTexts.blockUserTitle,
                    CommentaryDialogTexts.blockUserText,
                )
        }
    }

    /**
     * Shown while isDeleting holds. Confirming deletes the comment held by the view
     * model.
     */
    @Composable
    private fun showDeleteConfirmationDialogIfPresent() {
        AnimatedVisibility(
            commentaryViewModel.isDeleting,
        ) {
                // HideFlagAction is the dismiss path. Confirming runs deleteSelectedComment, which
                // works on whichever comment the view model holds as selected.
                ConfirmationDialog(
                    HideFlagAction(this@CommentaryComposeBottomSheet),
                    stringResource(R.string.delete_confirm),
                    { commentaryViewModel.deleteSelectedComment() },
                    stringResource(R.string.cancel),
                    null,
                    CommentaryDialogTexts.deleteTitle,
                    CommentaryDialogTexts.deleteText,
                )
        }
    }

    /**
     * Keying the effect on the state means the same state value shows its toast only once, however
     * often the sheet recomposes. A new value starts a new toast.
     */
    @Composable
    private fun showGenericCommentaryError(commentaryErrorState: FlapRequestState) {
        // The toast runs once per state value, after composition rather than during it.
        LaunchedEffect(commentaryErrorState) {
        when (commentaryErrorState) {
            is FlapRequestState.Success -> {
                // A null, empty or all-blank server text (for example "  ") falls back to the
                // generic error string. Any other text is shown as given.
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
                // Called after the toast is shown, so the error is only cleared once it has been
                // displayed.
                commentaryViewModel.resetCommentsState()
            }
            FlapRequestState.Idle -> Unit
        }
        }
    }

    /**
     * Shown while isReportShown holds. Confirming calls reportSelectedComment.
     */
    @Composable
    private fun showReportConfirmationDialogIfPresent() {
        AnimatedVisibility(
            commentaryViewModel.isReportShown,
        ) {
                // ResetFlagAction handles the dismiss request, and SubmitAction is the confirm
                // action that leads to the report.
                ConfirmationDialog(
                    ResetFlagAction(this@CommentaryComposeBottomSheet),
                    stringResource(R.string.report_confirm),
                    SubmitAction(this@CommentaryComposeBottomSheet),
                    stringResource(R.string.cancel),
                    null,
                    CommentaryDialogTexts.reportTitle,
                    CommentaryDialogTexts.reportText,
                )
        }
    }

    @Composable
    private fun showToxicCommentDialogIfPresent() {
        AnimatedVisibility(
            commentaryViewModel.isToxicWarningShown,
        ) {
                // Remembered across recompositions, starts out true
                val remembered = remember { mutableStateOf(true) }
                // The dismiss-request lambda and the button lambda capture this same local. Once
                // the button clears it, a later dismiss request from the same pass does not call
                // the exit action a second time. The warning was not accepted, so the exit is
                // logged without target_id.
                val dismissToxicCommentDialog = ApplySelectionAction(this@CommentaryComposeBottomSheet, Ref.BooleanRef())
                // The confirm label is given with a null action. The dismiss label's action clears
                // the flag before it exits, and the body comes from ToxicDialogContent.
                ConfirmationDialog(
                    { if (remembered.value) dismissToxicCommentDialog() },
                    stringResource(R.string.toxic_comment_confirm),
                    null,
                    stringResource(R.string.toxic_comment_dismiss),
                    {
                        remembered.value = false
                        dismissToxicCommentDialog()
                    },
                    CommentaryDialogTexts.toxicCommentTitle,
                    {
                        ToxicDialogContent(this@CommentaryComposeBottomSheet)()
                    },
                )
        }
    }

    /**
     * The first link whose remoteId equals the mention's is opened. A null list or no match does
     * nothing.
     */
    private fun openMatchingSectionLink(mention: Mention, sectionLinks: List<ValidSectionLink>?) {
        sectionLinks?.find { it.remoteId == mention.remoteId }?.let { openSectionLink(it) }
    }

    /**
     * Storing the reply as commentDraft makes the banner and thread show it. The keyboard is
     * raised only if an input has registered itself.
     */
    private fun submitCommentReply(reply: CommentActionResult) {
        commentaryViewModel.commentDraft = reply
        hostView?.let { it.showKeyboard() }
    }

    /**
     * Nothing opens while the fragment has no context, for example after it is detached. Otherwise
     * the view model's opener gets the link and the stored navigation context.
     */
    private fun openSectionLink(link: ValidSectionLink) {
        context?.let { commentaryViewModel.getOpenSectionLink()(it, link, commentaryViewModel.getNavContext()) }
    }

    companion object {
        /**
         * These keys link newInstance to onCreate, so both sides must use the same strings.
         */
        private const val ARGUMENT_COMMENT_ITEM = "argument_comment_item"
        private const val ARGUMENT_SHOW_FULL_CAPTION = "argument_show_full_caption"
        private const val ARGUMENT_NAVIGATION_CONTEXT = "argument_nav_context"
        private const val ARGUMENT_COMMENTARY_DISPLAY_TYPE = "argument_commentary_display_type"

        /** The callback classes of this package reach the sheet's view models and handlers through these. */
        internal fun commentaryViewModelOf(sheet: CommentaryComposeBottomSheet) = sheet.commentaryViewModel

        internal fun mentionsViewModelOf(sheet: CommentaryComposeBottomSheet) = sheet.mentionsViewModel

        internal fun openSectionLinkFrom(sheet: CommentaryComposeBottomSheet, link: ValidSectionLink) = sheet.openSectionLink(link)

        internal fun submitReplyFrom(sheet: CommentaryComposeBottomSheet, reply: CommentActionResult) = sheet.submitCommentReply(reply)

        internal fun applyMentionSelection(sheet: CommentaryComposeBottomSheet, mention: Mention, sectionLinks: List<ValidSectionLink>?) =
            sheet.openMatchingSectionLink(mention, sectionLinks)

        /**
         * Reads the current snapshot of a collected likes or flips list for callback classes that
         * get only the State.
         */
        internal fun readLikesComments(likes: State<List<Commentary>>) = likes.value

        internal fun readFlipsComments(flips: State<List<Commentary>>) = flips.value

        /**
         * The display type is stored with putSerializable, so onCreate reads it back by type. The
         * item must be Parcelable for putParcelable.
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
     * Called by CommentInput. Each call replaces the previous view.
     */
    fun setHostView(hostView: AppCompatEditText) {
        this.hostView = hostView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the arguments or the comment item are missing, the sheet is dismissed and no view
        // model is initialised. dismiss returns Unit, so the return leaves onCreate.
        val arguments = arguments ?: return dismiss()
        val item = arguments.getParcelable<CommentItem>(ARGUMENT_COMMENT_ITEM) ?: return dismiss()
        // A missing flag reads as false.
        val isShowingFullCaption = this.arguments?.getBoolean(ARGUMENT_SHOW_FULL_CAPTION) ?: false
        // On API 33 and above the typed getSerializable overload is used. Older versions cast the
        // result instead. In both cases a missing or wrong-typed value falls back to COMMENTS.
        val commentarySectionDisplayType = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.arguments?.getSerializable(ARGUMENT_COMMENTARY_DISPLAY_TYPE, CommentarySection::class.java)
        } else {
            this.arguments?.getSerializable(ARGUMENT_COMMENTARY_DISPLAY_TYPE) as? CommentarySection
        }) ?: CommentarySection.COMMENTS

        // init must run before the sheet composes, because every section reads getCommentItem and
        // isReply from it. A missing navigation context becomes "social_card".
        commentaryViewModel.init(item, isShowingFullCaption, this.arguments?.getString(ARGUMENT_NAVIGATION_CONTEXT) ?: "social_card", commentarySectionDisplayType)
        // The likes and flips view models get the same item here, so their flows match the sheet.
        likesViewModel.updateCommentItem(item)
        flipsViewModel.updateCommentItem(item)
    }

    /**
     * Status items get a header that scrolls away with the list. All other items get a sticky
     * header pinned at the top. The attribution row is added only when requested and when the item
     * has one.
     */
    fun LazyListScope.addCommentItemHeaders(
        commentItem: CommentItem,
        showFullCaption: Boolean,
        showFlipAttribution: Boolean,
    ) {
        if (commentItem.contextItem.isStatus) {
            item(
                "contextStatusHeader",
            ) {
                HeaderSheetItemContent(commentItem, showFullCaption, this@CommentaryComposeBottomSheet)(this)
            }
        } else {
            stickyHeader(
                "contextItemHeader",
            ) {
                StickyHeaderContent(commentItem)(this)
            }
        }

        if (showFlipAttribution) {
            val flipAttribution = commentItem.flipAttribution
            if (flipAttribution != null) {
                item(
                    "flipAttribution",
                ) {
                    HeaderSheetRowContent(flipAttribution, showFullCaption, commentItem, this@CommentaryComposeBottomSheet)(this)
                }
            }
        }
    }
}
