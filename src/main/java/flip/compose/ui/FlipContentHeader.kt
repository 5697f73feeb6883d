/*
 * Emits the header list item by hand through the composer. It opens groups, creates or reuses one
 * layout node, sets that node's measure policy and environment values, applies the modifier, emits
 * the children, then closes everything in reverse order. An 8 dp gap comes before the node, and 8
 * dp spacers follow the back link and the text field. The one flags value is re-sliced into
 * separate change masks for the back link and the text field.
 */
package flip.compose.ui

import androidx.appcompat.widget.l_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import app.action.ActionType
import app.components.FlipBackLink
import app.editing.EditorState
import app.feed.items.MentionEditor
import app.mentions.TextFieldWithMentions
import app.style.MentionFieldStyle
import flip.compose.R
import kotlin.jvm.internal.Lambda

/**
 * Header item: a row with [FlipBackLink] beside a full-width [TextFieldWithMentions]
 * whose placeholder text depends on the type of [action].
 */
internal class FlipContentHeader(
    private val title: String,
    private val subtitle: String,
    private val flags: Int,
    private val action: ActionType,
    private val editor: EditorState,
    private val editorProvider: () -> MentionEditor,
    private val onTextChanged: (String) -> Unit,
    private val onToggled: (Boolean) -> Unit,
    private val onSuggestion: (l_2) -> Unit
) : Lambda<Unit>(3),
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope, composer: Composer, changed: Int
    ) {
        // When changed and 81 equals 16 and the composer may skip, the whole header, including the
        // row node and its children, is left as it was.
        if (changed and 81 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2021319414, changed, -1, "com.flipboard.flip_compose.ui.Content.<anonymous>.<anonymous> (ZentaFenContentScreen.kt:166)"
                )
            }
            // This gap is emitted before the row node opens, so it sits beside the row in the lazy
            // item rather than inside it.
            Spacer(Modifier.height(Dp(8F)), composer, 6)
            val headerModifier = Modifier.fillMaxWidth()
            val headerAlign = Alignment.CenterVertically
            // Row layout, expanded inline
            composer.startReplaceableGroup(693286680)
            // Children are placed from the start edge and centred vertically. The policy is
            // computed before the node groups open because it is written into the node below.
            val rowMeasurePolicy = rowMeasurePolicy(Arrangement.Start, headerAlign, composer, 48)
            composer.startReplaceableGroup(-1323940314)
            val density = composer.consume(LocalDensity)
            val layoutDirection = composer.consume(LocalLayoutDirection)
            val viewConfiguration = composer.consume(LocalViewConfiguration)
            val update = ComposeUiNode.Companion
            val factory = update.Constructor
            val materializer = materializerOf(headerModifier)
            // A layout node can only be emitted through an Applier; invalidApplier throws at once
            // instead of letting emission continue.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // On first composition (inserting) a new node is built with the ComposeUiNode
            // constructor; on recomposition, useNode takes the node already in this slot.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            composer.disableReusing()
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(rowMeasurePolicy, update.SetMeasurePolicy)
            updater.set(density, update.SetDensity)
            updater.set(layoutDirection, update.SetLayoutDirection)
            updater.set(viewConfiguration, update.SetViewConfiguration)
            composer.enableReusing()
            // The materializer applies headerModifier, which is full width, to the node. It must
            // run after the node exists and before any child is emitted.
            materializer(SkippableUpdater(composer), composer, 0)
            composer.startReplaceableGroup(2058660585)
            composer.startReplaceableGroup(-678309503)
            val rowScope = RowScopeInstance
            // The mask keeps flags bits 4–9 and always sets bits 1 and 2. For example, flags=200
            // gives (64 or 6) or 128 = 198. The trailing 248 is passed as a fixed value.
            FlipBackLink(
                Dp(40F),
                title,
                subtitle,
                null,
                0L,
                0.0f,
                false,
                null,
                composer,
                flags and 112 or 6 or (flags and 896),
                248
            )
            Spacer(Modifier.width(Dp(8F)), composer, 6)
            // MessageAction gets the message hint. SubmitAction, OpenDomain and Accept share the
            // submit hint, and ImageAction, Ignore and Cancel share the image hint. Any other
            // type, such as ToggleAction, falls to the default hint.
            val placeholder = when (action) {
                is ActionType.MessageAction -> R.string.content_hint_message
                is ActionType.SubmitAction, is ActionType.OpenDomain, is ActionType.Accept -> R.string.content_hint_submit
                is ActionType.ImageAction, is ActionType.Ignore, is ActionType.Cancel -> R.string.content_hint_image
                else -> R.string.content_hint_default
            }
            // The first mask moves flags bits 16–18 to bits 25–27 and bits 25–27 to bits 28–30, on
            // top of the fixed 0x6046. The second mask moves bits 22–24 to bits 1–3 and bits 19–21
            // to bits 4–6, so flags with only bit 19 set gives a second mask of 16.
            TextFieldWithMentions(
                Modifier.fillMaxWidth(),
                editor,
                false,
                stringResource(placeholder, composer, 0),
                20,
                false,
                MentionFieldStyle.Default.value(),
                null,
                editorProvider,
                onTextChanged,
                onToggled,
                onSuggestion,
                composer,
                (flags shl 9 and 0xe000000) or 0x6046 or (flags shl 3 and 0x70000000),
                (flags shr 21 and 0xe) or (flags shr 15 and 0x70),
                164
            )
            Spacer(Modifier.width(Dp(8F)), composer, 6)
            // This closes the two inner groups opened before FlipBackLink, then the node, then the
            // two outer groups. The order must mirror the starts, and an early return anywhere
            // between them would leave groups open in the composition.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
