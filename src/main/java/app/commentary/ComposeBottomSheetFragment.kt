package app.commentary

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.di.AppViewModels
import bottomsheet.ComposeBottomSheet

/**
 * A dialog fragment that fills the screen with a Compose bottom sheet: a scrim with the sheet at
 * the bottom, opened half way. Dragging it down or tapping the scrim closes the sheet, and the
 * fragment is dismissed once it is hidden. Subclasses give the sheet's content.
 */
abstract class ComposeBottomSheetFragment : DialogFragment() {

    abstract val sheetContent: @Composable ColumnScope.() -> Unit

    /** View models with constructor arguments come from the application graph's factory. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModels.factory(requireContext(), super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sheet draws its own frame and scrim.
        setStyle(STYLE_NO_FRAME, 0)
    }

    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ComposeBottomSheet(
                    sheetContent = sheetContent,
                    initialState = ModalBottomSheetValue.HalfExpanded,
                    onDismiss = { dismissAllowingStateLoss() }
                )
            }
        }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
