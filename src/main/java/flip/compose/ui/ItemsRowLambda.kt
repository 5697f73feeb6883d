/*
 * Renders the element of items at a given index as a MentionItemRow in a lazy list. It first works
 * out whether the scope and the index changed, so that a row with nothing new can be skipped.
 */
package flip.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.feed.items.Mention
import app.mentions.MentionItem
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

class ItemsRowLambda(
    private val items: List<Any?>,
    private val onClick: (Any?) -> Any?,
    private val flags: Int,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    fun renderItemAt(p1: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Record whether the scope and the index changed since the last composition.
        var newChanged = changed
        // A zero slot means the caller did not know. 4 or 2 then record changed or unchanged for
        // the scope, and 32 or 16 do the same for the index.
        if (changed and 0xe == 0) {
            newChanged = changed or if (composer.changed(p1)) 4 else 2
        }
        if ((changed and 0x70) == 0) {
            newChanged = newChanged or if (composer.changed(index)) 32 else 16
        }
        // Example: an unchanged scope gives 2 and an unchanged index gives 16. With 128 already
        // set by the caller, the masked value is 146, so the row is skipped.
        if ((newChanged and 0x2db) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // An element that is not a Mention throws ClassCastException. Bits 28 to 30 of flags
            // move into bits 7 to 9 of the changed value passed on.
            val mention = items[index] as Mention
            MentionItem.MentionItemRow(
                Modifier, mention, onClick,
                0L, composer, ((flags shr 21) and 0x380) or 0x46, 8
            )
        }
    }

    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        renderItemAt(p1, p2, p3, p4)
    }
}
