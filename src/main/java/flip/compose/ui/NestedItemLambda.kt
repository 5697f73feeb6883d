/*
 * Composes one lazy-list item as an ItemRow that holds a ChoiceActionRow for the stored action and
 * onClick. There are two nested levels, the outer item and the inner row content. Each level runs
 * the same check on its own changed flags and returns early by skipping its group. Each also
 * brackets its work with optional trace markers. The stored flags supply the changed bits that the
 * inner ChoiceActionRow receives.
 */
package flip.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.action.ActionType
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda
import u.n0_2

internal class NestedItemLambda(
    private val action: ActionType,
    private val onClick: () -> Unit,
    private val flags: Int,
) : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        renderNested(p1 = p1, p2 = p2, p3 = p3)
    }

    fun renderNested(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Nothing changed and the composer may skip: jump over this group.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -342685683,
                    p3,
                    -1,
                    "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:261)"
                )
            }
            // The inner lambda is rebuilt on every pass that is not skipped. Its key, 1642675353,
            // is also the trace key that renderNestedRow uses.
            ItemRow(
                content = composableLambda(
                    p2,
                    1642675353,
                    true
                ) { p1_1: n0_2,
                    p2_1: Composer,
                    p3_1: Int ->
                    renderNestedRow(p1 = p1_1, p2 = p2_1, p3 = p3_1)
                },
                composer = p2,
                changed = 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    private fun renderNestedRow(p1: n0_2, p2: Composer, p3: Int) {
        // This skip test reads the row's own p3, not the outer item's value, so each level decides
        // independently.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1642675353,
                    p3,
                    -1,
                    "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:262)"
                )
            }
            // The action must be a ActionType.ChoiceAction, or the cast throws ClassCastException.
            // The changed value moves bits 1 to 3 of flags into bits 4 to 6. For example, flags
            // 0x6 becomes 0x30.
            ChoiceActionRow(
                action = action as ActionType.ChoiceAction,
                onClick = onClick,
                composer = p2,
                changed = (flags shl 3) and 0x70
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
