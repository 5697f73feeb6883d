/*
 * Renders a comment item's context item header as a lazy list sticky header.
 */
package app.commentary

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope

internal class StickyHeaderContent(private val item: CommentItem) {
    @Composable
    operator fun invoke(
        stickyHeaderScope: LazyItemScope,
    ) {
        ContextItemHeader(item.contextItem)
    }
}
