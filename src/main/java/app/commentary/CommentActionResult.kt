/*
 * Comment action outcome: Success with optional Commentary, or Error; each carries optional text.
 */
package app.commentary

import com.flipboard.data.models.Commentary

sealed class CommentActionResult(val text: String?) {

    class Success(val commentary: Commentary?, text: String?) : CommentActionResult(text)

    class Error(text: String?) : CommentActionResult(text)
}
