/*
 * Compose renderer for one row of a likes list, which shows the like at the given index with a
 * handler that opens section links through the sheet.
 */
package app.commentary

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.flipboard.data.models.Commentary

internal class LikesItemRenderer(
    private val likes: List<Commentary>,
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
        LikesItem(
            item = likes[index],
            onSectionLinkClick = LikesLinkClick(sheet),
        )
    }
}
