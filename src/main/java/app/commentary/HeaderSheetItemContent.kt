/*
 * Renders the context status header for a comment item in a lazy list, passing its context item,
 * the full-caption flag and a MentionClick built for the sheet and item on each call.
 */
package app.commentary

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope

internal class HeaderSheetItemContent(
    private val item: CommentItem,
    private val showFullCaption: Boolean,
    private val sheet: CommentaryComposeBottomSheet,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        ContextStatusHeader(
            item.contextItem,
            showFullCaption,
            MentionClick(
                sheet,
                item
            ),
        )
    }
}
