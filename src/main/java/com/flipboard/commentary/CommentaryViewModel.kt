/*
 * Holds the commentary screen state for one item: the comment thread, the total count, failed
 * request states, the last submit result and Compose flags for dialogs and progress. init must be
 * called first, because nearly every method reads the lateinit item fields it sets. Repository
 * calls run in viewModelScope coroutines and write into _threadState and _commentCount; non-idle
 * request states go to _commentsState, and the UI reads them through commentsThread,
 * replyCommentState and the exposed flows. Block, delete and report take two calls: a menu option
 * stores the target comment and raises a flag, and a later confirm call acts on the stored
 * comment.
 */
package com.flipboard.commentary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.commentary.CommentActionResult
import app.commentary.CommentItem
import app.commentary.CommentaryRepository
import app.commentary.CommentarySection
import app.commentary.CommentaryThread
import app.commentary.FailureReason
import app.commentary.FlapRequestState
import app.commentary.OverflowMenuOption
import app.commentary.OverflowOptionType
import app.commentary.SubmitResult
import app.commentary.addComment
import app.commentary.appendThread
import app.commentary.getEmptyThread
import app.commentary.removeComment
import app.commentary.withoutMatching
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.ValidSectionLink
import com.flipboard.networking.flap.data.FlapResult
import flipboard.toolbox.usage.UsageEvent
import app.feed.items.MentionEditor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import res.StringRes as CommentaryStrings
import timeutil.ClipboardUtil
import app.account.UserRepository

/**
 * Platform work such as login, navigation, muting, user info and usage events comes in as function
 * parameters, and several are handed back out through getters so the UI can call them itself.
 */
class CommentaryViewModel(
    private val repository: CommentaryRepository,
    private val userRepository: UserRepository,
    private val userImageUrl: () -> String,
    private val userName: () -> String,
    private val notifyItemChanged: (itemId: String, socialId: String) -> Unit,
    private val openSectionLink: (context: Context, sectionLink: ValidSectionLink, navFrom: String?) -> Unit,
    private val isLoggedInToService: (service: String?) -> Boolean,
    private val loginService: (context: Context, service: String, navFrom: String, callback: (Boolean) -> Unit) -> Unit,
    private val showVerifyEmailPrompt: (context: Context, itemId: String, sectionId: String, action: String, navFrom: String) -> Unit,
    private val muteAuthorFunction: (itemId: String, socialId: String, filter: String) -> Unit,
    private val getCommonItemUsageEvent: (
        category: UsageEvent.EventCategory,
        eventActionForType: UsageEvent.EventAction,
        itemId: String?,
        socialId: String?
    ) -> UsageEvent?,
    private val communityGuidelinesUrl: () -> String
) : ViewModel() {

    /**
     * Set only by init; reading any of these before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var commentItem: CommentItem
    private lateinit var displayType: CommentarySection
    private lateinit var navContext: String
    private var isReply: Boolean = false


    /**
     * Compose state, so the UI recomposes when these flags change; they are read through the
     * Boolean properties further down.
     */
    private val _isSubmitting = mutableStateOf(false)
    private val _isDeleting = mutableStateOf(false)
    private val _isBlocking = mutableStateOf(false)
    private val _isReportShown = mutableStateOf(false)
    private val _isToxicWarningShown = mutableStateOf(false)
    private val _commentCount = MutableStateFlow(0)
    /**
     * Carries request states that the UI must show, such as failures; Idle means there is nothing
     * to show.
     */
    private val _commentsState: MutableStateFlow<FlapRequestState> = MutableStateFlow(FlapRequestState.Idle)
    private val _threadState: MutableStateFlow<CommentaryThread> = MutableStateFlow(getEmptyThread())
    private val _commentActionState = MutableStateFlow<SubmitResult>(SubmitResult.Idle)
    private val _commentDraft = mutableStateOf<CommentActionResult?>(null)
    private val _hasText = mutableStateOf(false)

    /**
     * Comments picked from the overflow menu and waiting for confirmation; each is cleared once
     * its action is finished.
     */
    private var commentToBlock: Commentary? = null
    private var commentToDelete: Commentary? = null
    private var commentToReport: Commentary? = null

    /**
     * Takes commentCount from the first item that fetchCommentary returns; with no items or no
     * count, it returns null and leaves _commentCount unchanged.
     */
    private suspend fun updateTotalCommentCount(): Int? {
        val result = repository.fetchCommentary(commentItem.socialId)
        val commentCountResult = result.items?.firstOrNull()?.commentCount
        commentCountResult?.let {
            _commentCount.value = it
            return it
        }
        return null
    }

    /** Sets up the view model for the given item and starts loading its commentary. */
    fun init(commentItem: CommentItem, isReply: Boolean, navContext: String, commentarySection: CommentarySection) {
        this.commentItem = commentItem
        this.isReply = isReply
        this.navContext = navContext
        this.displayType = commentarySection

        // Calling init again replaces the item and starts another load; an earlier load is not
        // cancelled here.
        viewModelScope.launch {
            refreshCommentary()
        }
    }

    fun getCommentItem(): CommentItem {
        return commentItem
    }

    fun getDisplayType(): CommentarySection {
        return displayType
    }

    fun getNavContext(): String {
        return navContext
    }

    fun isReply(): Boolean {
        return isReply
    }

    fun getUserImageUrl(): String {
        return userImageUrl()
    }

    fun getUserName(): () -> String {
        return userName
    }

    fun getOpenSectionLink(): (context: Context, sectionLink: ValidSectionLink, navFrom: String?) -> Unit {
        return openSectionLink
    }

    fun getIsLoggedInToService(): (service: String?) -> Boolean {
        return isLoggedInToService
    }

    fun getLoginService(): (context: Context, service: String, navFrom: String, callback: (Boolean) -> Unit) -> Unit {
        return loginService
    }

    fun getShowVerifyEmailPrompt(): (context: Context, itemId: String, sectionId: String, action: String, navFrom: String) -> Unit {
        return showVerifyEmailPrompt
    }

    fun getCommunityGuidelinesUrl(): () -> String {
        return communityGuidelinesUrl
    }

    fun addComment(context: Context, mentionsString: MentionEditor, isReply: Boolean, onAddCommentComplete: () -> Unit) {
        viewModelScope.launch {
            if (isLoggedInToService(commentItem.service)) {
                val result = submitComment(
                    text = mentionsString,
                    isReply = isReply
                )
                // Pending is the success case, because submitComment returns it only after the
                // repository accepted the comment.
                when (result) {
                    is SubmitResult.Pending -> {
                        onAddCommentComplete()
                        notifyItemChanged(commentItem.itemId, commentItem.socialId)
                    }
                    is SubmitResult.Failure -> {
                        // An unverified user is sent to the email prompt, with "comment" as the
                        // action.
                        if (result.failureReason == FailureReason.UNVERIFIED_USER) {
                            showVerifyEmailPrompt(context, commentItem.itemId, commentItem.sectionRemoteId, "comment", navContext)
                        } else if (result.failureReason != FailureReason.TOXIC_COMMENT_WARNING) {
                            // The toxic-comment dialog already tells the user; no toast on top.
                            Toast.makeText(context, context.getString(CommentaryStrings.addCommentFailed), Toast.LENGTH_LONG).show()
                        }
                    }
                    else -> {
                        // Any other result, such as Idle, is reported as a failure.
                        Toast.makeText(context, context.getString(CommentaryStrings.addCommentFailed), Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                // Not logged in: ask the platform to log in first, then run addComment again.
                loginService(context, commentItem.service, navContext) { loginCompleted ->
                    if (loginCompleted) {
                        // Retried only when login completed, with the caller's isReply. A
                        // cancelled login drops the comment with no message.
                        addComment(context, mentionsString, isReply, onAddCommentComplete)
                    }
                }
            }
        }
    }

    /**
     * Raises the submitting flag for the duration of the repository call and returns the
     * repository's SubmitResult; only Pending changes the thread, the count and the draft.
     */
    private suspend fun submitComment(text: MentionEditor, isReply: Boolean): SubmitResult {
        setSubmitting(true)

        // The reply target comes from the draft only when it is a Success, preferring parentId;
        // e.g. parentId "p1" with commentId "c2" sends "p1", and a null parentId sends "c2".
        val replyTo = (commentDraft as? CommentActionResult.Success)?.commentary
        val replyToCommentId = replyTo?.parentId ?: replyTo?.commentId
        val result = repository.addComment(
            text.getPlainText(),
            text.toMentionLinks(),
            replyToCommentId,
            commentItem,
            isReply
        )
        val commentary = result.first
        val submitResult = result.second

        // Cleared before the outcome is checked, so the spinner also stops on failure.
        setSubmitting(false)

        // On failure the thread and draft stay as they are, so the reply target is still set for a
        // retry.
        if (submitResult != SubmitResult.Pending) {
            if (submitResult is SubmitResult.Failure && submitResult.failureReason == FailureReason.TOXIC_COMMENT_WARNING) {
                // The toxic warning dialog is shown and logged here, which is why addComment shows
                // no toast for this reason.
                setToxicWarningShown(true)
                logToxicWarningShown()
            }
            return submitResult
        }

        updateTotalCommentCount()

        // The new comment is added to the local thread instead of reloading it; a null commentary
        // leaves the thread unchanged.
        commentary?.let {
            _threadState.value = _threadState.value.addComment(it)
        }

        // The draft is cleared so the next submission is not a reply; Pending then reaches
        // replyCommentState until onCommentTextChanged resets it.
        commentDraft = null
        _commentActionState.value = submitResult

        return submitResult
    }

    /**
     * Each call returns a new cold flow that forwards every _threadState value, starting with the
     * current one, until its collector is cancelled.
     */
    fun commentsThread() = channelFlow<CommentaryThread> {
        _threadState.collect(CommentsStateCollector(this))
    }

    /**
     * Same pattern as commentsThread, for the submit result.
     */
    fun replyCommentState() = channelFlow<SubmitResult> {
        _commentActionState.collect(ReplyStateCollector(this))
    }

    val commentCount = _commentCount
    val commentsState = _commentsState
    val isBlocking: Boolean
        get() = _isBlocking.value

    val isDeleting: Boolean
        get() = _isDeleting.value

    val isReportShown: Boolean
        get() = _isReportShown.value

    val isToxicWarningShown: Boolean
        get() = _isToxicWarningShown.value

    /**
     * Backed by Compose state; a Success value holds the comment that submitComment replies to.
     */
    var commentDraft: CommentActionResult?
        get() = _commentDraft.value
        set(value) {
            _commentDraft.value = value
        }


    val isSubmitting: Boolean
        get() = _isSubmitting.value

    /** True while the comment field holds more than blanks. */
    val hasText: Boolean
        get() = _hasText.value

    fun setSubmitting(value: Boolean) {
        _isSubmitting.value = value
    }

    fun setHasText(value: Boolean) {
        _hasText.value = value
    }

    fun setBlocking(value: Boolean) {
        _isBlocking.value = value
    }

    fun setDeleting(value: Boolean) {
        _isDeleting.value = value
    }

    fun setReportShown(value: Boolean) {
        _isReportShown.value = value
    }

    fun setToxicWarningShown(value: Boolean) {
        _isToxicWarningShown.value = value
    }

    fun resetCommentsState() {
        // tryEmit on a MutableStateFlow always succeeds; the check only skips re-setting Idle.
        if (_commentsState.value != FlapRequestState.Idle) {
            _commentsState.tryEmit(FlapRequestState.Idle)
        }
    }

    fun onCommentTextChanged(updatedText: String) {
        setHasText(updatedText.isNotBlank())

        // When the user types again, a Pending result from the last submission goes back to Idle,
        // so it is not shown again.
        if (_commentActionState.value == SubmitResult.Pending) {
            _commentActionState.value = SubmitResult.Idle
        }
    }

    /**
     * Empties the thread, refreshes the count, then loads either the first page or the whole
     * thread; a null thread or a non-Idle state emits that state, so a null thread with Idle emits
     * Idle.
     */
    private suspend fun refreshCommentary() {
        _threadState.value = getEmptyThread()
        updateTotalCommentCount()

        if (commentItem.isPaginated) {
            // loadMoreSelected launches its own coroutine, so this returns before the first page
            // arrives.
            loadMoreSelected()
            return
        }

        val result = repository.refreshCommentaryThread(commentItem.socialId)
        val thread = result.first
        val state = result.second
        if (thread != null && state == FlapRequestState.Idle) {
            _threadState.value = thread
            return
        }
        _commentsState.emit(state)
    }

    /**
     * Loads the page after the current pageKey and appends it; a non-Idle state is emitted, and an
     * Idle result with no page changes nothing.
     */
    fun loadMoreSelected() {
        viewModelScope.launch {
            val thread = _threadState.value
            // The empty-thread check lets the first page load for paginated items, because
            // refreshCommentary resets the thread to getEmptyThread() just before calling here. After
            // that, a thread with no page key means the last page was reached.
            if (thread.hasPageKey || thread == getEmptyThread()) {
                val result = repository.loadCommentaryThread(commentItem.socialId, thread.pageKey)

                if (result.second == FlapRequestState.Idle) {
                    result.first?.let { page ->
                        _threadState.value = thread.appendThread(page)
                    }
                } else {
                    _commentsState.emit(result.second)
                }
            }
        }
    }

    /**
     * The when has no else, so a new CommentarySection value must be mapped here before this
     * compiles.
     */
    fun logCommentaryView(commentaryDisplayType: CommentarySection) {
        val event = when (commentaryDisplayType) {
            CommentarySection.COMMENTS -> UsageEvent.EventAction.social_card_view
            CommentarySection.LIKES -> UsageEvent.EventAction.social_likes
            CommentarySection.FLIPS -> UsageEvent.EventAction.social_flips
        }
        // A null event from getCommonItemUsageEvent means nothing is logged.
        getCommonItemUsageEvent(UsageEvent.EventCategory.item, event, commentItem.itemId, commentItem.socialId)?.apply {
            set(UsageEvent.CommonEventData.nav_from, commentItem.navFrom)
            set(UsageEvent.CommonEventData.filter, commentItem.filter)
            submit(true)
        }
    }

    /**
     * Acts on the comment stored by the REPORT option; on success the author is muted and blocked,
     * and both run in their own coroutines.
     */
    fun reportSelectedComment() {
        viewModelScope.launch {
            val comment = commentToReport ?: return@launch

            val result = repository.flagComment(commentItem, comment)

            if (result.isSuccess) {
                muteComment(comment)
                // The comment is passed explicitly, so this does not depend on commentToBlock.
                blockComment(comment)
                commentToReport = null
                setReportShown(false)
            } else {
                // On failure commentToReport and the report flag stay set, so the UI can try
                // again.
                _commentsState.emit(FlapRequestState.Success(result))
            }
        }
    }

    /**
     * Defaults to the comment stored by the BLOCK option; with no comment it emits an empty result
     * and closes the dialog.
     */
    fun blockComment(commentary: Commentary? = commentToBlock) {
        viewModelScope.launch {
            updateTotalCommentCount()

            val commentId: String = commentary?.id ?: run {
                _commentsState.emit(
                    FlapRequestState.Success(
                        FlapResult()
                    )
                )

                commentToBlock = null
                setBlocking(false)
                return@launch
            }

            // Blocks the author, falling back to the comment id when authorId is null.
            val result = repository.block(commentary?.authorId ?: commentId)

            if (result.isSuccess) {
                // Filled by the predicate while it runs, so replies to a removed comment are
                // removed too.
                val idsToRemove = mutableListOf<String>()

                _threadState.value = _threadState.value.withoutMatching(MatchCommentPredicate(commentId, idsToRemove))
            } else {
                _commentsState.emit(FlapRequestState.Success(result))
            }

            // Cleared on both success and failure, so a failed block has to be picked from the
            // menu again.
            commentToBlock = null
            setBlocking(false)
        }
    }

    fun logShowHiddenComment() {
        getCommonItemUsageEvent(UsageEvent.EventCategory.social, UsageEvent.EventAction.show_hidden_comment, commentItem.itemId, commentItem.socialId)?.submit()
    }

    private fun logToxicWarningShown() {
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm).apply {
            set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.toxic_warning_dialog)
            set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.dialog)
        }
        usageEvent.submit()
    }

    fun logToxicWarningExit(confirmed: Boolean) {
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm).apply {
            set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.toxic_warning_dialog)
            set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.dialog)
            if (confirmed) {
                set(UsageEvent.CommonEventData.target_id, UsageEvent.CommonEventData.accept)
            }
        }
        usageEvent.submit()
    }

    /**
     * Missing author or filter names are passed as empty strings; the whole commentary is reloaded
     * afterwards.
     */
    private fun muteComment(commentary: Commentary) {
        viewModelScope.launch {
            muteAuthorFunction(commentItem.itemId, commentary.authorId ?: "", commentItem.filter?.name ?: "")
            refreshCommentary()
        }
    }

    fun isOwnComment(commentary: Commentary?): Boolean {
        // A null commentary gives true only if getUserId() also returns null.
        return commentary?.authorId == userRepository.getUserId()
    }

    /**
     * Builds the menu in order: REMOVE for own comments, COPY always, then BLOCK, MUTE and REPORT
     * for other people's comments; ownProfile hides all but COPY.
     */
    fun buildMenuItems(context: Context, ownProfile: Boolean, commentary: Commentary?): List<OverflowMenuOption> {
        return buildList {
            if (!ownProfile) {
                // Only display the delete option for your own comments
                if (commentary?.isOwn == true) {
                    // Each option's lambda gets the commentary at click time, which hides the
                    // parameter of buildMenuItems.
                    add(OverflowMenuOption(OverflowOptionType.REMOVE) { commentary ->
                        if (commentary != null) {
                            deleteComment(commentary)
                        }
                    })
                }
            }

            add(OverflowMenuOption(OverflowOptionType.COPY) { commentary ->
                val link = commentary?.link ?: commentItem.flipAttribution?.sectionLinks?.firstOrNull()?.url

                link?.let { text ->
                    with(ClipboardUtil) { context.copyToClipboard(text) }
                }
            })

            if (!ownProfile) {
                if (commentary != null) {
                    // Allow users to report or block anyone but themselves
                    if (!isOwnComment(commentary)) {
                        // BLOCK and REPORT only store the comment and raise a flag; blockComment
                        // and reportSelectedComment act after the user confirms.
                        add(OverflowMenuOption(OverflowOptionType.BLOCK) { commentary ->
                            commentToBlock = commentary
                            setBlocking(true)
                        })

                        add(OverflowMenuOption(OverflowOptionType.MUTE) { commentary ->
                            if (commentary != null) {
                                muteComment(commentary)
                            }
                        })

                        add(OverflowMenuOption(OverflowOptionType.REPORT) { commentary ->
                            commentToReport = commentary
                            setReportShown(true)
                        })
                    }
                }
            }
        }
    }

    /**
     * First step of a delete: stores the target and shows the confirm dialog.
     */
    fun deleteComment(commentaryToDelete: Commentary) {
        commentToDelete = commentaryToDelete
        setDeleting(true)
    }

    /**
     * Acts on the stored comment; on failure the target and dialog are kept, and on success they
     * are cleared and the comment is removed from the local thread.
     */
    fun deleteSelectedComment() {
        viewModelScope.launch {
            val comment = commentToDelete ?: return@launch

            val result = repository.deleteComment(comment, commentItem.socialId)

            if (!result.isSuccess) {
                _commentsState.emit(FlapRequestState.Success(result))
            } else {
                commentToDelete = null
                setDeleting(false)
                updateTotalCommentCount()
                _threadState.value = _threadState.value.removeComment(comment)
            }
        }
    }
}
