package util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A menu of actions in a bottom sheet. Each row shows its title and, when it has one, a label
 * saying what a tap does; a tap runs the row's action and closes the menu, unless the row stays
 * open (a toggle), in which case its label is read again. While [setLoading] is on a spinner shows
 * under the rows, for rows still being fetched.
 */
class ActionList(context: Context) : LinearLayout(context) {

    /** One row: [title], the [label] read each time the row is drawn, and what a tap does. */
    class Action(
        val title: CharSequence,
        val label: () -> CharSequence? = { null },
        val closesMenu: Boolean = true,
        val onClick: (ActionResult) -> Unit
    )

    private val rows = LinearLayout(context).apply { orientation = VERTICAL }
    private val spinner = ProgressBar(context).apply { visibility = View.GONE }
    private var dialog: BottomSheetDialog? = null

    /** Runs when the shown menu closes, whichever way. */
    var onDismiss: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        addView(rows, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(spinner, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL })
    }

    fun setLoading(loading: Boolean) {
        spinner.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun add(action: Action) {
        val padding = (16 * resources.displayMetrics.density).toInt()
        val titleView = TextView(context).apply { text = action.title }
        val labelView = TextView(context)
        val row = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(labelView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        }
        fun bindLabel() {
            val label = action.label()
            labelView.text = label
            labelView.visibility = if (label == null) View.GONE else View.VISIBLE
        }
        bindLabel()
        val position = rows.childCount
        row.setOnClickListener {
            action.onClick(ActionResult(position, action.title))
            if (action.closesMenu) dismiss() else bindLabel()
        }
        rows.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /** Puts the menu on screen, headed by [title] when there is one; a second call does nothing. */
    fun show(title: CharSequence?) {
        if (dialog != null) return
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply { orientation = VERTICAL }
        if (title != null) {
            content.addView(TextView(context).apply {
                text = title
                setPadding(padding, padding, padding, padding)
            })
        }
        content.addView(this)
        dialog = BottomSheetDialog(context).apply {
            setContentView(content)
            setOnDismissListener { onDismiss?.invoke() }
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
