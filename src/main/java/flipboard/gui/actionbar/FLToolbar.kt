package flipboard.gui.actionbar

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

/** The app's toolbar: menu item clicks go to one listener, which says whether it handled them. */
open class FLToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Toolbar(context, attrs) {

    fun setMenuItemSelectedListener(listener: (MenuItem) -> Boolean) {
        setOnMenuItemClickListener { item -> listener(item) }
    }
}
