/*
 * Compose list item that shows the number of flips comments; invoke forwards to renderCount, which
 * ignores the scope and reads the list through the sheet's static helper.
 */
package app.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.flipboard.data.models.Commentary

internal class FlipsCountItem(
    private val comments: State<List<Commentary>>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        renderCount(scope)
    }

    @Composable
    fun renderCount(
        scope: LazyItemScope,
    ) {
        // The count is the size of the list read during this composition, so an empty list shows
        // 0.
        FlipsCountDisplay(
            count = CommentaryComposeBottomSheet.readFlipsComments(comments).size,
        )
    }
}
