package app.commentary

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.lazy.LazyItemScope

/**
 * Row showing the flip attribution with its caption. Selection, link and mention actions are wired
 * back to the sheet.
 */
internal class HeaderSheetRowContent(
    private val flipAttribution: FlipAttribution,
    private val showFullCaption: Boolean,
    private val item: CommentItem,
    private val sheet: CommentaryComposeBottomSheet,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The reply state and the menu are read from the view model on each run, so both follow
        // its current state. New action instances are created every time.
        FlipAttributionWithCaption(
            flipAttribution,
            showFullCaption,
            item.allowCommenting,
            CommentaryComposeBottomSheet.commentaryViewModelOf(sheet)
                .commentDraft is CommentActionResult.Error,
            CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).buildMenuItems(
                LocalContext.current,
                true,
                null
            ),
            DispatchSelectionAction(sheet, flipAttribution),
            ClearSelectionAction(sheet),
            OpenFirstLinkAction(flipAttribution, sheet),
            OpenLastLinkAction(flipAttribution, sheet),
            MentionClickAction(sheet, flipAttribution),
        )
    }
}
