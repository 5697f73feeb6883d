/*
 * Lists the three kinds of commentary: comments, likes and flips.
 */
package app.commentary

enum class CommentarySection {
    COMMENTS,
    LIKES,
    FLIPS,
}
