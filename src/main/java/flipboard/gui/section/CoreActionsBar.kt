package flipboard.gui.section

import actions.CoreActionDefaults
import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView
import theme.ThemeWrapper

/**
 * Shows the [CoreActions] composable, along with the interface to update it.
 */
class CoreActionsBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {
    /**
     * Backed by Compose state, so assigning recomposes Content. The private setter stops outside
     * code from replacing it.
     */
    var coreActionStates by mutableStateOf(CoreActionStates())
        private set
    var centerAllActions: Boolean by mutableStateOf(false)
    var backgroundAlwaysDark: Boolean by mutableStateOf(false)
    /**
     * This is a plain property, not state. Changing it alone triggers no recomposition; the new
     * value is picked up on the next one.
     */
    var onCoreActionClick: ((ActionType, isLongPress: Boolean) -> Unit)? = null

    /** A liked card is selected (SocialHelper.likeItem); the selection reaches this bar, which lights its like and counts it. */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        val like = coreActionStates.like
        if (selected != like.isActive) updateCoreActionStates(coreActionStates.copy(like = like.copy(count = like.count + if (selected) 1 else -1, isActive = selected)))
    }

    /** Shows new counts and states on the buttons. */
    fun updateCoreActionStates(states: CoreActionStates) {
        coreActionStates = states
    }

    @Composable
    override fun Content() {
        ThemeWrapper {
            CoreActions(
                coreActionStates,
                centerAllActions,
                CoreActionDefaults.colors(),
                backgroundAlwaysDark,
                CoreActionDefaults.sizes(),
                CoreActionDefaults.spacing(),
                onCoreActionClick,
            )
        }
    }
}
