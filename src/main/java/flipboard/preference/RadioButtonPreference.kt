package flipboard.preference

import android.content.Context
import androidx.preference.CheckBoxPreference
import flipboard.app.R

/**
 * One choice of a group drawn with a radio button. A click checks it; clicking it again while
 * checked leaves it checked, since a choice is changed only by picking another one.
 */
class RadioButtonPreference(context: Context) : CheckBoxPreference(context) {
    init {
        widgetLayoutResource = R.layout.preference_widget_radiobutton
    }

    override fun onClick() {
        // The click listener is told of every click either way, after this.
        if (!isChecked) {
            super.onClick()
        }
    }
}
