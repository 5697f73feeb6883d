/*
 * Predicate for withoutMatching that matches one comment by id, and any reply whose parentId is
 * the commentId of a comment matched earlier.
 */
package com.flipboard.commentary

import com.flipboard.data.models.Commentary

internal class MatchCommentPredicate(private val commentId: String, private val matchedCommentIds: MutableList<String>) : (Commentary) -> Boolean {

    override fun invoke(commentaryItem: Commentary): Boolean {
        val idMatches = commentaryItem.id == commentId
        if (idMatches) {
            matchedCommentIds.add(commentaryItem.commentId ?: "")
        }

        return idMatches || (commentaryItem.isReply && matchedCommentIds.contains(commentaryItem.parentId))
    }
}
