package flipboard.gui

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import androidx.annotation.StringRes

/**
 * A popup menu anchored to a view (usually an overflow button). Entries are added in order, each
 * with the action it runs when picked; [show] opens the menu.
 */
class OverflowMenu(private val context: Context, anchor: View) {
    private val popupMenu = PopupMenu(context, anchor)
    private val actions = mutableListOf<() -> Unit>()

    init {
        popupMenu.setOnMenuItemClickListener { menuItem ->
            actions.getOrNull(menuItem.itemId)?.invoke()
            true
        }
    }

    /** Adds an entry whose label is the string resource [label]. */
    fun addItem(@StringRes label: Int, onClick: () -> Unit) {
        addItem(context.getString(label), onClick)
    }

    /** Adds an entry with the text [label]. */
    fun addItem(label: CharSequence, onClick: () -> Unit) {
        popupMenu.menu.add(0, actions.size, actions.size, label)
        actions.add(onClick)
    }

    fun show() {
        popupMenu.show()
    }
}
