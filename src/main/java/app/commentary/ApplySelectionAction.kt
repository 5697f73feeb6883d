/*
 * Callback that passes the confirmed flag to the commentary view model's toxic-warning exit log
 * and then clears the warning's shown state.
 */
package app.commentary

import kotlin.jvm.internal.Ref

internal class ApplySelectionAction(
    private val sheet: CommentaryComposeBottomSheet,
    private val confirmed: Ref.BooleanRef,
) : () -> Unit {
    override fun invoke() {
        CommentaryComposeBottomSheet.commentaryViewModelOf(sheet).apply {
            // The flag's element is read when the callback runs, not when it is built, so later
            // writes to the same Ref are seen.
            logToxicWarningExit(confirmed.element)
            setToxicWarningShown(false)
        }
    }
}
