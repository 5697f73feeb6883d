package flipboard.gui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton

/**
 * The content of an [ActionDialog]: a title, a description below it, and the primary and
 * secondary action buttons, which stay hidden until an action is set.
 */
class ActionDialogContentView(context: Context) : LinearLayout(context) {

    private val padding = (24 * resources.displayMetrics.density).toInt()

    val titleTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
    }

    val descriptionTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        setPadding(0, padding / 2, 0, 0)
    }

    val actionButtonPrimary = MaterialButton(context).apply {
        visibility = View.GONE
    }

    val actionButtonSecondary = MaterialButton(context, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
        visibility = View.GONE
    }

    init {
        orientation = VERTICAL
        setPadding(padding, padding, padding, padding / 2)
        addView(titleTextView)
        addView(descriptionTextView)
        val buttons = LinearLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.END
            setPadding(0, padding / 2, 0, 0)
            addView(actionButtonSecondary)
            addView(actionButtonPrimary)
        }
        addView(buttons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
