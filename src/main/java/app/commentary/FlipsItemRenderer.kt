/*
 * Compose renderer for one row of a flips list, which takes the comment at the given index and
 * shows it with a click handler that opens section links through the sheet.
 */
package app.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.flipboard.data.models.Commentary

internal class FlipsItemRenderer(
    private val comments: List<Commentary>,
    private val sheet: CommentaryComposeBottomSheet,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        renderItem(scope, index)
    }

    @Composable
    fun renderItem(
        scope: LazyItemScope,
        index: Int,
    ) {
        FlipsItem(
            commentary = comments[index],
            onLinkSelected = FlipsLinkClick(sheet),
        )
    }
}
