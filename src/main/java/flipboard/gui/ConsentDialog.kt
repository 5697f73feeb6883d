package flipboard.gui

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The bottom sheet that holds a consent message. */
class ConsentDialog(context: Context, style: DialogStyle) : BottomSheetDialog(context, style.themeResId) {

    /** Whether the user may drag the sheet up and down (and so away). */
    fun setDraggable(draggable: Boolean) {
        behavior.isDraggable = draggable
    }
}
