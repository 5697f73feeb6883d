/*
 * Builds a bottom-sheet dialog as one vertical list of rows created in code. It is built by
 * chaining calls from from(): an optional header first, then items in the order added, then show.
 * Each row closes the dialog before running its action. Sizes in dp are converted to pixels with
 * the screen density.
 */
package ui

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A sheet of actions that slides up from the bottom of the screen. Each item has a label, an
 * optional second line and an optional label colour; tapping an item closes the sheet and runs
 * its action.
 */
class ActionSheet private constructor(private val activity: Activity) {

    private val dialog = BottomSheetDialog(activity)
    private val container = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Horizontal padding of 16dp, converted once and shared by the header and the rows.
     */
    private val padding = dp(16)

    init {
        container.setPadding(0, dp(8), 0, dp(8))
        dialog.setContentView(container)
    }

    /** Shows [header] above the items, in a smaller secondary text. */
    fun setHeader(header: CharSequence): ActionSheet {
        val headerView = TextView(activity).apply {
            text = header
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            alpha = 0.7f
            setPadding(padding, padding, padding, padding)
        }
        // Inserted at index 0, so the header sits above the items even when set after them. A
        // later header goes above an earlier one.
        container.addView(headerView, 0)
        return this
    }

    fun addItem(text: CharSequence, subtitle: CharSequence? = null, textColor: Int? = null, onClick: () -> Unit): ActionSheet {
        val row = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, dp(12), padding, dp(12))
            isClickable = true
            val outValue = TypedValue()
            // Resolves the theme's selectable background, so a row shows the platform press
            // feedback.
            activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            setBackgroundResource(outValue.resourceId)
        }
        val label = TextView(activity).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            textColor?.let { setTextColor(it) }
        }
        row.addView(label)
        if (subtitle != null) {
            row.addView(TextView(activity).apply {
                this.text = subtitle
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                alpha = 0.7f
            })
        }
        // The sheet is dismissed before the action runs, so an action that opens another screen or
        // sheet does not leave this one open.
        row.setOnClickListener { _: View ->
            dialog.dismiss()
            onClick()
        }
        container.addView(row)
        return this
    }

    fun show() {
        // Not shown while the activity is finishing.
        if (!activity.isFinishing) {
            dialog.show()
        }
    }

    fun dismiss() = dialog.dismiss()

    /**
     * The result is truncated: at density 2.625, 12dp is 31.5 and becomes 31 pixels.
     */
    private fun dp(value: Int): Int = (value * activity.resources.displayMetrics.density).toInt()

    companion object {
        @JvmStatic
        fun from(activity: Activity): ActionSheet = ActionSheet(activity)
    }
}
