package flipboard.gui.board

import android.view.View
import com.flipboard.bottomsheet.BaseViewTransformer
import com.flipboard.bottomsheet.BottomSheetLayout

class SheetOffsetCallback(private val anchor: View) : BaseViewTransformer() {
    override fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View?) {
        // Puts the anchor's bottom edge at the sheet's translation: 800 and height 100 give y 700.
        anchor.y = (translation - anchor.height)
    }
}
