/*
 * Draws a modal bottom sheet whose height comes from a remembered three-valued sheet state plus a
 * live drag offset, animated together. Touch drags on the sheet surface and nested scrolls from
 * its content both add to that one offset. When a drag or fling ends, settleSheet compares the
 * offset with fractions of the available height, picks the next state and clears the offset. An
 * open keyboard forces the Expanded state. Tapping the scrim sets Hidden, and the caller's
 * onDismiss runs once the height animation finishes at zero.
 */
package bottomsheet

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import timeutil.KeyboardState
import timeutil.keyboardAsState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ComposeBottomSheet(
    sheetContent: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
    initialState: ModalBottomSheetValue,
    sheetColor: Color = MaterialTheme.colors.surface,
    contentColor: Color = contentColorFor(sheetColor),
    scrimColor: Color = ModalBottomSheetDefaults.scrimColor,
    onDismiss: () -> Unit
) {

    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    val sheetHeight = remember { mutableStateOf(0.dp) }
    // Remembered, so initialState is read only on first composition and later changes to it are
    // ignored.
    val sheet = remember { mutableStateOf(initialState) }

    val keyboardState = keyboardAsState()

    // This runs on every recomposition, so while the keyboard stays Opened any other state,
    // including a Hidden set by settleSheet, is turned back to Expanded.
    if (sheet.value != ModalBottomSheetValue.Expanded && keyboardState.value == KeyboardState.Opened) {
        sheet.value = ModalBottomSheetValue.Expanded
    }

    BoxWithConstraints(modifier) {
        val fullHeight = maxHeight
        // Example: with maxHeight 900.dp, Expanded gives 900.dp, HalfExpanded gives 600.dp, and
        // Hidden gives 0.dp.
        sheetHeight.value = when (sheet.value) {
            ModalBottomSheetValue.Expanded -> fullHeight
            ModalBottomSheetValue.HalfExpanded -> 2 * fullHeight / 3
            else -> 0.dp
        }

        // Offset accumulated by the current drag gesture
        val offset = remember { mutableStateOf(0.dp) }
        // Adding the offset makes the sheet follow the finger, because an upward drag makes the
        // offset positive. The listener fires whenever an animation settles at exactly 0.dp, which
        // is how the scrim's Hidden state reaches onDismiss.
        val animatedHeight by animateDpAsState(
            targetValue = sheetHeight.value + offset.value,
            finishedListener = {
                if (it == 0.dp) {
                    onDismiss()
                }
            }
        )

        // Expanded fills the whole box and ignores animatedHeight, so a drag changes the visible
        // size only in the other states, where the sheet is pinned to the bottom.
        val sheetModifier = when (sheet.value) {
            ModalBottomSheetValue.Expanded -> Modifier.fillMaxSize().align(Alignment.Center)
            else -> Modifier.fillMaxWidth().align(Alignment.BottomCenter)
        }
        val contentModifier = when (sheet.value) {
            ModalBottomSheetValue.Expanded -> Modifier.fillMaxSize().align(Alignment.Center)
            else -> Modifier.fillMaxWidth().height(animatedHeight)
        }

        // The scrim is placed before the Surface, so it lies beneath the sheet and touches on the
        // sheet reach the Surface instead. Its tap only sets Hidden; dismissal itself waits for
        // the height animation.
        drawScrim(
            scrimColor,
            onDismiss = {
                scope.launch { sheet.value = ModalBottomSheetValue.Hidden }
            }
        )

        Surface(
            modifier = sheetModifier
                .pointerInput(Unit) {
                    // dragAmount is in pixels and positive downward, so subtracting it makes
                    // upward drags grow the offset. A cancelled drag drops the offset without
                    // settling.
                    detectVerticalDragGestures(
                        onDragEnd = {
                            settleSheet(
                                fullHeight,
                                scope,
                                offset,
                                sheet
                            )
                        },
                        onDragCancel = {
                            offset.value = 0.dp
                        }
                    ) { change, dragAmount ->
                        change.consume()
                        val dp = with(density) { dragAmount.toDp() }
                        offset.value -= dp
                    }
                }
                .nestedScroll(
                    object : NestedScrollConnection {
                        override fun onPostScroll(
                            consumed: Offset,
                            available: Offset,
                            source: NestedScrollSource
                        ): Offset {
                            // After the content has scrolled, any leftover touch-drag delta moves
                            // the sheet. Returning all of available keeps the delta from reaching
                            // ancestors.
                            return if (source == NestedScrollSource.Drag) {
                                val y = with(density) {
                                    available.y.toDp()
                                }
                                offset.value -= y
                                available
                            } else {
                                super.onPostScroll(consumed, available, source)
                            }
                        }

                        // Each fling end settles the sheet the same way as a drag end.
                        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                            settleSheet(
                                fullHeight,
                                scope,
                                offset,
                                sheet
                            )
                            return super.onPostFling(consumed, available)
                        }

                        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                            // Outside Expanded the sheet claims every touch-drag delta before the
                            // content sees it, so the content can scroll only when the sheet is
                            // Expanded.
                            return if (source == NestedScrollSource.Drag && sheet.value != ModalBottomSheetValue.Expanded) {
                                val y = with(density) {
                                    available.y.toDp()
                                }
                                offset.value -= y
                                available
                            } else {
                                super.onPreScroll(available, source)
                            }
                        }

                        override suspend fun onPreFling(available: Velocity): Velocity {
                            // Outside Expanded all fling velocity is reported as consumed, so the
                            // content does not fling.
                            return if (sheet.value != ModalBottomSheetValue.Expanded) {
                                available
                            } else {
                                super.onPreFling(available)
                            }
                        }
                    }
                ),
            shape = MaterialTheme.shapes.large,
            color = sheetColor,
            contentColor = contentColor,
            elevation = ModalBottomSheetDefaults.Elevation
        ) {
            Column(contentModifier) {
                sheetContent()
            }
        }
    }

}

// Picks the next sheet state from how far the sheet was dragged, then clears the drag offset.
@OptIn(ExperimentalMaterialApi::class)
private fun settleSheet(
    threshold: Dp,
    scope: CoroutineScope,
    offset: MutableState<Dp>,
    state: MutableState<ModalBottomSheetValue>
) {
    // A negative offset means a downward drag. Example with threshold 900.dp: an upward drag of
    // more than 37.5.dp expands from any state. From Expanded, a drag more than 360.dp down hides
    // the sheet and one more than 37.5.dp down half-expands it. From HalfExpanded, a drag more
    // than 75.dp down hides it. Any other drag leaves the state unchanged. The larger Expanded
    // check must come before the smaller one, because a big drag also passes the small test.
    if (offset.value > threshold / 24) {
        scope.launch { state.value = ModalBottomSheetValue.Expanded }
    } else if (offset.value < -threshold * 2 / 5 && state.value == ModalBottomSheetValue.Expanded) {
        scope.launch { state.value = ModalBottomSheetValue.Hidden }
    } else if (offset.value < -threshold / 24 && state.value == ModalBottomSheetValue.Expanded) {
        scope.launch { state.value = ModalBottomSheetValue.HalfExpanded }
    } else if (offset.value < -threshold / 12 && state.value == ModalBottomSheetValue.HalfExpanded) {
        scope.launch { state.value = ModalBottomSheetValue.Hidden }
    }
    // The offset is cleared even when the state stays the same, so the sheet animates back to its
    // state's height.
    offset.value = 0.dp
}

@Composable
private fun drawScrim(
    color: Color,
    onDismiss: () -> Unit,
) {
    // A transparent scrim draws nothing and also takes away tap-to-dismiss.
    if (color != Color.Transparent) {
        val alpha by animateFloatAsState(
            targetValue = 1f,
            animationSpec = TweenSpec()
        )
        // A tap anywhere on the full-size scrim and an accessibility click both call onDismiss.
        // The semantics handler returns true to report that the click was handled.
        val dismissSheet = Modifier
            .fillMaxSize()
            .pointerInput(onDismiss) { detectTapGestures { onDismiss() } }
            .semantics(mergeDescendants = true) { onClick { onDismiss(); true } }
        Canvas(dismissSheet) {
            drawRect(color = color, alpha = alpha)
        }
    }
}
