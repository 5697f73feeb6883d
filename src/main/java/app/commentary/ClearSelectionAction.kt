package app.commentary

import kotlin.jvm.internal.Lambda

internal class ClearSelectionAction(
    private val sheet: CommentaryComposeBottomSheet,
) : Lambda<Unit>(0),
    Function0<Unit> {

    override fun invoke() {
        // Setting null clears the view model's current selection.
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).commentDraft = null
    }
}
