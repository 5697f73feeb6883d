/*
 * Holds a list of comments with an optional page key and loaded reply counts per parent id; ids is
 * computed once per instance.
 */
package app.commentary

import com.flipboard.data.models.Commentary

data class CommentaryThread(
    val pageKey: String? = null,
    val thread: List<Commentary> = emptyList(),
    val loadedChildCommentsCounts: MutableMap<String, Int> = mutableMapOf(),
) {
    val ids = thread.map { it.id }

    val hasPageKey: Boolean
        get() = pageKey != null
}
