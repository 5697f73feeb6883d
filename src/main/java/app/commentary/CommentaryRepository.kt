/*
 * Wraps FlapService calls for an item's comment thread, flips, likes, posting, deleting, flagging
 * and blocking, and runs most of them on Dispatchers.IO. Each ApiResult becomes either a result
 * object or a pair of data and FlapRequestState. Failures are not thrown to callers:
 * ApiResult.Error becomes a result with success set to false, and several paths also report
 * through logCommentsFailure, which packs context into JSON for the CrashLogger. Thread loads pass
 * the first result item through toCommentaryThread, which drops muted and hidden comments. Posting
 * takes two calls: postReply returns a comment ID, then loadCommentById fetches that comment to
 * hand back.
 */
package app.commentary

import app.feed.items.SocialService
import app.feed.items.firstFeaturedLink
import app.ext.DimensionUtils
import app.evnoren.FlapService
import com.flipboard.data.models.Commentary
import com.flipboard.data.models.MentionLink
import com.flipboard.networking.flap.data.CommentaryResult
import com.flipboard.networking.flap.data.CommentaryResultItem
import com.flipboard.networking.flap.data.FlapResult
import data.mapper.CommentaryMapper
import flap.FlapResultMapper
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import json.JsonProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonObject
import logging.CrashLogger
import network.ApiResult

/**
 * Collaborators are injected. getMutedAuthorsFunction is read again on every thread build, so a
 * change to the muted list applies to the next load. getCommonItemUsageEvent may return null, and
 * then no usage event is sent after a comment is posted.
 */
class CommentaryRepository(
    private val flapService: FlapService,
    private val getMutedAuthorsFunction: () -> List<String>,
    private val getCommonItemUsageEvent: (category: EventCategory, action: EventAction, sectionId: String?, itemId: String?) -> UsageEvent?,
    private val crashLogger: CrashLogger,
) {
    // Public API

    /** Load the most recent comments thread for this item. */
    suspend fun loadCommentaryThread(socialId: String, pageKey: String?): Pair<CommentaryThread?, FlapRequestState> {
        // Fetches one page of comments, with pageKey null for the first page, and only the first
        // returned item is turned into the thread.
        val result = fetchComments(socialId, pageKey)

        // On success the request state is Idle and the thread is never null: toCommentaryThread
        // returns an empty thread when items is null or empty. On failure the thread is null and
        // the failed result travels inside FlapRequestState.Success, so callers must check the
        // thread as well as the state.
        return if (result.success) {
            Pair(toCommentaryThread(result.items?.firstOrNull()), FlapRequestState.Idle)
        } else {
            Pair(null, FlapRequestState.Success(result))
        }
    }

    /** Refresh this item's comments thread. */
    suspend fun refreshCommentaryThread(socialId: String): Pair<CommentaryThread?, FlapRequestState> {
        // Same shape as loadCommentaryThread, but it goes through fetchCommentary, which calls
        // getCommentary with no page key and returnCommentStats set to false.
        val result = fetchCommentary(socialId)

        return if (result.success) {
            Pair(toCommentaryThread(result.items?.firstOrNull()), FlapRequestState.Idle)
        } else {
            Pair(null, FlapRequestState.Success(result))
        }
    }

    /**
     * Returns the service's CommentaryResult as it is, even when its success flag is false; that
     * case is only logged. A transport error becomes a fresh result with success false and the
     * error text in errorMessage.
     */
    suspend fun refreshCommentActivity(socialId: String): CommentaryResult = withContext(Dispatchers.IO) {
        when (val response = flapService.getActivity(ids = listOf(socialId))) {
            is ApiResult.Error -> {
                logCommentsFailure(
                    message = "CommentsFailure:refreshCommentActivityError",
                    exception = response.error,
                    flapResult = FlapResultMapper.toFlapResult(response),
                    extras = mapOf("socialId" to socialId)
                )

                CommentaryResult().apply {
                    success = false
                    errorMessage = response.error?.message
                }
            }

            is ApiResult.Success -> {
                if (!response.value.success) {
                    logCommentsFailure(
                        message = "CommentsFailure:refreshCommentActivitySuccess",
                        flapResult = response.value,
                        extras = mapOf("socialId" to socialId)
                    )
                }

                response.value
            }
        }
    }

    /** Loads a single comment by its commentary ID */
    private suspend fun loadCommentById(commentId: String): CommentaryResult = withContext(Dispatchers.IO) {
        // Unlike the public fetches, this logs nothing and puts the error text in message, not
        // errorMessage; addComment treats any result without a first commentary entry as a
        // failure.
        when (val response = flapService.getComment(commentId = commentId)) {
            is ApiResult.Error -> {
                CommentaryResult().apply {
                    success = false
                    message = response.error?.message
                }
            }

            is ApiResult.Success -> response.value
        }
    }

    /** Load the flips of this item that have a featured section link. */
    suspend fun getFlips(commentItem: CommentItem): Pair<List<Commentary>, FlapRequestState> {
        // The request state comes straight from fetchFlips; only the flips list is post-processed
        // here.
        val (flipsCommentaryItem, requestState) = fetchFlips(commentItem)
        // Null entries are dropped, each is mapped with CommentaryMapper, and only flips whose
        // links contain a featured link are kept. For example, three flips where one has no
        // featured link give a list of two. A failed fetch gives an empty list.
        val flipsComments = flipsCommentaryItem?.run {
            commentary?.filterNotNull()?.map(CommentaryMapper::toCommentary)
                ?.filter { it.links?.firstFeaturedLink() != null }
        } ?: emptyList()

        return Pair(flipsComments, requestState)
    }

    /** Load users who liked this item. */
    suspend fun getLikes(commentItem: CommentItem): Pair<List<Commentary>, FlapRequestState> {
        val (likesCommentaryItem, requestState) = fetchLikes(commentItem)

        // No filtering beyond dropping null entries; any missing level (item, commentary list)
        // yields an empty list.
        val myLikes = likesCommentaryItem?.commentary?.filterNotNull()?.map(CommentaryMapper::toCommentary)
            ?: emptyList()

        return Pair(myLikes, requestState)
    }

    /** Post a comment or reply to the service.  If [parentId] is null, it will be added as a root comment. */
    suspend fun addComment(
        text: String,
        mentionLinks: List<MentionLink>,
        parentId: String?,
        commentItem: CommentItem,
        forceUpload: Boolean,
    ): Pair<Commentary?, SubmitResult> {
        // Each mention is serialized to its own JSON string with the MentionLink serializer, so
        // the service receives a list of strings, not one array.
        val encodedMentionLinks = mentionLinks.map { JsonProvider.json.encodeToString(MentionLink.serializer(), it) }
        // Set inside the IO block only when the posted comment could be reloaded; it stays null on
        // every failure path, so the pair's first value is non-null only when the state is
        // Pending.
        var comment: Commentary? = null

        val replyState = withContext(Dispatchers.IO) {
            val response = flapService.postReply(
                ids = commentItem.socialId,
                message = text,
                mentions = encodedMentionLinks,
                parentId = parentId,
                forceCreate = forceUpload
            )

            // Transport failure: logs with the reply context (root or reply, forced upload,
            // mention count) and ends the block early with a generic failure.
            if (response is ApiResult.Error) {
                logCommentsFailure(
                    message = "CommentsFailure:addCommentError",
                    exception = response.error,
                    commentItem = commentItem,
                    flapResult = FlapResultMapper.toFlapResult(response),
                    extras = mapOf(
                        "isRootComment" to (parentId == null).toString(),
                        "wasForceUpload" to forceUpload.toString(),
                        "hadMentionLinkCount" to mentionLinks.size.toString()
                    )
                )

                return@withContext SubmitResult.Failure(FailureReason.OTHER)
            }

            // Safe cast because the Error branch above has already returned.
            val postResult = (response as ApiResult.Success).value
            val commentId = postResult.commentId

            // A response counts as posted only when success is true and a comment ID came back;
            // either one missing is a failure.
            if (!postResult.success || commentId == null) {
                logCommentsFailure(
                    message = "CommentsFailure:addCommentSuccess",
                    commentItem = commentItem,
                    flapResult = postResult,
                    extras = mapOf(
                        "isRootComment" to (parentId == null).toString(),
                        "wasForceUpload" to forceUpload.toString(),
                        "hadMentionLinkCount" to mentionLinks.size.toString()
                    )
                )

                // Service error codes map to specific reasons: 1108 to TOXIC_COMMENT_WARNING, 1109
                // to UNVERIFIED_USER, and any other code or none to OTHER, so the caller can react
                // to those two cases.
                return@withContext SubmitResult.Failure(
                    when (postResult.errorCode) {
                        1108 -> FailureReason.TOXIC_COMMENT_WARNING
                        1109 -> FailureReason.UNVERIFIED_USER
                        else -> FailureReason.OTHER
                    }
                )
            }

            // Second round trip: the stored comment is fetched by the new ID so the caller gets
            // the comment as the service mapped it.
            val commentResult = loadCommentById(commentId)

            // Takes the first commentary of the first item. apply runs even when that is null,
            // hence the safe call; on a real comment it sets parentId to the value passed in, so a
            // root comment keeps null.
            comment = commentResult.items?.firstOrNull()?.commentary?.firstOrNull()?.run {
                CommentaryMapper.toCommentary(this)
            }.apply {
                this?.parentId = parentId
            }

            // The post has already succeeded here, but if the reload finds nothing the caller
            // still gets OTHER and a null comment.
            if (comment == null) {
                SubmitResult.Failure(FailureReason.OTHER)
            } else {
                // The usage event is built only after a confirmed reload, so failed posts never
                // emit a comment event; the mention count is recorded as tap_count.
                getCommonItemUsageEvent(
                    EventCategory.item,
                    EventAction.comment,
                    commentItem.sectionRemoteId,
                    commentItem.itemId
                )?.apply {
                    set(CommonEventData.method, commentItem.itemSectionGatewayId)
                    set(CommonEventData.tap_count, mentionLinks.size)
                    set(CommonEventData.filter, commentItem.filter)
                    submit(true)
                }

                // A successful post reports Pending, not a final success, and the reloaded comment
                // goes back alongside it.
                SubmitResult.Pending
            }
        }

        return Pair(comment, replyState)
    }

    /**
     * Removes the reply with the given comment ID from the thread identified by socialId. Errors
     * are not logged, only returned as a FlapResult with success false.
     */
    suspend fun deleteComment(commentary: Commentary, socialId: String): FlapResult = withContext(Dispatchers.IO) {
        when (val response = flapService.removeReply(ids = socialId, replyId = commentary.id)) {
            is ApiResult.Error -> {
                FlapResult().apply {
                    success = false
                    errorMessage = response.error?.message
                }
            }

            is ApiResult.Success -> response.value
        }
    }

    /**
     * The report goes to sectionIdToReportWhenFlagged when it is set and to sectionRemoteId when
     * it is not. The flagged article is the comment's ID and the target is its author.
     */
    suspend fun flagComment(commentItem: CommentItem, commentary: Commentary): FlapResult = withContext(Dispatchers.IO) {
        when (val response = flapService.flagItem(
            itemId = commentItem.socialId,
            feedId = commentItem.sectionIdToReportWhenFlagged ?: commentItem.sectionRemoteId,
            sourceFeedId = commentary.sectionId,
            reason = "reportComment",
            articleId = commentary.id,
            targetId = commentary.authorId
        )) {
            is ApiResult.Error -> {
                FlapResult().apply {
                    success = false
                    errorMessage = response.error?.message
                }
            }

            is ApiResult.Success -> response.value
        }
    }

    /**
     * Sends a single socialId to getBlocks under the name of SocialService.flipboard; error
     * handling matches deleteComment.
     */
    suspend fun block(socialId: String): FlapResult = withContext(Dispatchers.IO) {
        when (val response = flapService.getBlocks(ids = listOf(socialId), serviceName = SocialService.flipboard.name)) {
            is ApiResult.Error -> {
                FlapResult().apply {
                    success = false
                    errorMessage = response.error?.message
                }
            }

            is ApiResult.Success -> response.value
        }
    }

    // Private API

    suspend fun fetchCommentary(socialId: String): CommentaryResult = withContext(Dispatchers.IO) {
        // Comment stats are not requested. A Success whose body says success false is logged but
        // still returned unchanged.
        when (val response = flapService.getCommentary(ids = listOf(socialId), returnCommentStats = false)) {
            is ApiResult.Error -> {
                logCommentsFailure(
                    message = "CommentsFailure:fetchCommentaryError",
                    exception = response.error,
                    flapResult = FlapResultMapper.toFlapResult(response),
                    extras = mapOf("socialId" to socialId)
                )

                CommentaryResult().apply {
                    success = false
                    message = response.error?.message
                }
            }

            is ApiResult.Success -> {
                if (!response.value.success) {
                    logCommentsFailure(
                        message = "CommentsFailure:fetchCommentarySuccess",
                        flapResult = response.value,
                        extras = mapOf("socialId" to socialId)
                    )
                }

                response.value
            }
        }
    }

    private suspend fun fetchComments(socialId: String, pageKey: String?): CommentaryResult = withContext(Dispatchers.IO) {
        // Pages are requested with maxResults 25; pageKey is passed through as given, and the log
        // extras record a null key as an empty string.
        when (val response = flapService.getComments(ids = listOf(socialId), maxResults = 25, pageKey = pageKey)) {
            is ApiResult.Error -> {
                logCommentsFailure(
                    message = "CommentsFailure:fetchCommentsError",
                    exception = response.error,
                    flapResult = FlapResultMapper.toFlapResult(response),
                    extras = mapOf(
                        "socialId" to socialId,
                        "pageKey" to (pageKey ?: "")
                    )
                )

                // Unlike the other error results, this one sets items to an empty list, so readers
                // of items see an empty list rather than a missing one.
                CommentaryResult(items = emptyList()).apply {
                    success = false
                    message = response.error?.message
                }
            }

            is ApiResult.Success -> {
                if (!response.value.success) {
                    logCommentsFailure(
                        message = "CommentsFailure:fetchCommentsSuccess",
                        flapResult = response.value,
                        extras = mapOf(
                            "socialId" to socialId,
                            "pageKey" to (pageKey ?: "")
                        )
                    )
                }

                response.value
            }
        }
    }

    /**
     * Runs on the caller's context; no dispatcher switch is made here.
     */
    private suspend fun fetchFlips(commentItem: CommentItem): Pair<CommentaryResultItem?, FlapRequestState> {
        val response = flapService.getShares(ids = listOf(commentItem.socialId))

        // Both conditions must hold for Idle: the call returned Success and its mapped FlapResult
        // exists and reports success. A Success whose body says success false falls through to the
        // failure path below.
        if (response is ApiResult.Success) {
            val flapResult = FlapResultMapper.toFlapResult(response)
            if (flapResult != null && flapResult.success) {
                return Pair(response.value.items?.firstOrNull(), FlapRequestState.Idle)
            }
        }

        // When the mapper yields null, a new FlapResult with success false stands in, so the
        // failure state always carries a result object.
        val flapResult = FlapResultMapper.toFlapResult(response) ?: FlapResult().apply { success = false }
        return Pair(null, FlapRequestState.Success(flapResult))
    }

    /**
     * Same flow as fetchFlips, against getLikes.
     */
    private suspend fun fetchLikes(commentItem: CommentItem): Pair<CommentaryResultItem?, FlapRequestState> {
        val response = flapService.getLikes(ids = listOf(commentItem.socialId))

        if (response is ApiResult.Success) {
            val flapResult = FlapResultMapper.toFlapResult(response)
            if (flapResult != null && flapResult.success) {
                return Pair(response.value.items?.firstOrNull(), FlapRequestState.Idle)
            }
        }

        val flapResult = FlapResultMapper.toFlapResult(response) ?: FlapResult().apply { success = false }
        return Pair(null, FlapRequestState.Success(flapResult))
    }

    // Muted authors and hidden comments are dropped before the thread is built.
    private fun toCommentaryThread(item: CommentaryResultItem?): CommentaryThread = if (item != null) {
        // Read once per build, so every comment in this thread is checked against the same list.
        val mutedAuthors = getMutedAuthorsFunction()

        // Comments by muted authors and comments marked hidden are removed from the mapped list,
        // and only then is flatten() applied. The page key and the reply count from countReplies()
        // go into the thread with the comments.
        val comments = (item.commentary?.filterNotNull()?.map(CommentaryMapper::toCommentary) ?: emptyList())
            .filterNot { mutedAuthors.contains(it.authorId) || it.isHidden == true }
            .flatten()

        CommentaryThread(item.commentsPageKey, comments, comments.countReplies())
    } else {
        // A null item, as from a result with no items, gives the empty thread rather than null.
        getEmptyThread()
    }

    private fun logCommentsFailure(
        message: String,
        exception: Throwable? = null,
        commentItem: CommentItem? = null,
        flapResult: FlapResult? = null,
        extras: Map<String, String> = emptyMap()
    ) {
        // All of the JSON building and logging is guarded, so a failure while reporting never
        // reaches the repository method that called it.
        try {
            // Produces one object under commentsFailure: extras always appears even when empty,
            // and flapError and commentItem appear only when those arguments are given.
            val data = buildJsonObject {
                putJsonObject("commentsFailure") {
                    putJsonObject("extras") {
                        extras.forEach { extra ->
                            put(extra.key, JsonPrimitive(extra.value))
                        }
                    }

                    if (flapResult != null) {
                        putJsonObject("flapError") {
                            put("message", JsonPrimitive(flapResult.message))
                            put("errorMessage", JsonPrimitive(flapResult.errorMessage))
                            // The code goes in as its string form, not as a JSON number.
                            put("code", JsonPrimitive(flapResult.code.toString()))
                        }
                    }

                    if (commentItem != null) {
                        putJsonObject("commentItem") {
                            // The key is the item's socialId and the value is the whole
                            // CommentItem rendered with toString.
                            put(
                                commentItem.socialId,
                                JsonPrimitive(commentItem.toString())
                            )
                        }
                    }
                }
            }

            // Network exceptions get a suffix so they can be told apart in crash reports. For
            // example, CommentsFailure:fetchCommentsError becomes
            // CommentsFailure:fetchCommentsError:NetworkException.
            val suffixedMessage = if (exception != null && FlapResultMapper.isNetworkException(exception)) {
                "$message:NetworkException"
            } else {
                message
            }

            // The original exception, which may be null, becomes the cause of a new
            // IllegalStateException, and the JSON goes in as the log message.
            crashLogger.log(exception = IllegalStateException(suffixedMessage, exception), message = data.toString())
        } catch (e: Exception) {
            // Errors thrown while logging are reported only in debug builds and are otherwise
            // dropped.
            if (DimensionUtils.isDebug) {
                crashLogger.log(e, "unexpected parsing error in logging comments failure")
            }
        }
    }

    companion object
}
