/*
 * Keeps a flat comment thread and its per-parent reply counts up to date as pages are appended and
 * comments are added or removed. Each operation returns a new CommentaryThread through copy or the
 * constructor and leaves the receiver's list and count map unchanged, though flatten does set
 * parentId on reply objects. Counts are either rebuilt from the list with countReplies
 * (appendThread, withoutMatching) or adjusted by one (addComment, removeComment).
 */
package app.commentary

import com.flipboard.data.models.Commentary

private val emptyThread = CommentaryThread()

/**
 * Counts comments per parentId and skips comments with no parentId, so [a, b under a, c under a]
 * gives {a=2}.
 */
fun List<Commentary>.countReplies(): MutableMap<String, Int> {
    val replyCounts = mutableMapOf<String, Int>()
    forEach { comment ->
        comment.parentId?.let { parentId ->
            replyCounts[parentId] = (replyCounts[parentId] ?: 0) + 1
        }
    }
    return replyCounts
}

// Adds the comment and, recursively, its replies, linking each reply to its parent
private fun addWithChildren(commentary: Commentary, list: MutableList<Commentary>) {
    list.add(commentary)
    commentary.replies?.forEach {
        it.parentId = commentary.id
        addWithChildren(it, list)
    }
}

/**
 * Walks depth-first, so each comment is followed by its replies, then hands the flat list to
 * Commentary.arrange for the final order.
 */
fun List<Commentary>.flatten(): List<Commentary> {
    val flatList = mutableListOf<Commentary>()

    forEach { commentary ->
        addWithChildren(commentary, flatList)
    }
    return Commentary.arrange(flatList.toList())
}

/**
 * Comments whose id is already in this thread are dropped, and the counts are rebuilt from the
 * merged list, replacing the receiver's counts.
 */
fun CommentaryThread.appendThread(
    threadToAppend: CommentaryThread,
    avoidPageKeyUpdate: Boolean = false,
): CommentaryThread {
    val newThread = CommentaryThread(
        thread = thread + threadToAppend.thread.filterNot { ids.contains(it.id) },
        pageKey = if (avoidPageKeyUpdate) {
            pageKey
        } else {
            threadToAppend.pageKey
        }
    )

    return newThread.copy(loadedChildCommentsCounts = newThread.thread.countReplies())
}

fun getEmptyThread() = emptyThread

fun CommentaryThread.addComment(toAdd: Commentary): CommentaryThread {
    val parentId = toAdd.parentId
    val counts = loadedChildCommentsCounts.toMutableMap()
    var idx = -1
    if (parentId != null) {
        // idx ends one past the last entry that is the parent or shares its parent, so with [P,
        // r1, r2, Q] a new reply to P goes in at 3, before Q.
        for ((i, commentary) in thread.withIndex()) {
            if (commentary.id == parentId || commentary.parentId == parentId) {
                idx = i + 1
            }
        }
        if (idx != -1) {
            counts[parentId] =
                (counts[parentId] ?: 0) + 1 // Mutable
        }
    }
    val result = thread.toMutableList()
    if (!ids.contains(toAdd.id)) {
        // With no parent or sibling found, the comment goes to the end and no count is changed.
        if (idx == -1) {
            result.add(toAdd)
        } else {
            result.add(idx, toAdd)
        }
    }
    return copy(thread = result, loadedChildCommentsCounts = counts)
}

fun CommentaryThread.removeComment(toRemove: Commentary): CommentaryThread {
    val parentId = toRemove.parentId
    val counts = loadedChildCommentsCounts.toMutableMap()
    // The count never goes below zero and is only touched when the parent already has an entry.
    if (parentId != null) {
        counts[parentId]?.let { replyCount ->
            counts[parentId] = if (replyCount > 1) replyCount - 1 else 0
        }
    }
    // List minus removes only the first equal element, and replies of the removed comment stay in
    // the list.
    val result = thread - toRemove
    return copy(thread = result, loadedChildCommentsCounts = counts)
}

fun CommentaryThread.withoutMatching(predicate: (Commentary) -> Boolean): CommentaryThread {
    val filteredComments = thread.filter { !predicate(it) }
    return copy(thread = filteredComments, loadedChildCommentsCounts = filteredComments.countReplies())
}
