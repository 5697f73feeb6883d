/*
 * Maps a comment to its id and throws NullPointerException when the id is null.
 */
package app.commentary

import com.flipboard.data.models.Commentary

internal object CommentaryIdSelector : (Commentary) -> String {
    override fun invoke(comment: Commentary): String {
        return comment.id!!
    }
}
