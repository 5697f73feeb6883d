/*
 * Toggles one menu action row between selected and unselected when it is tapped. It keeps the
 * row's indicator, title color and check mark in step with a caller-owned set, and mutates that
 * set in place, so handlers that share one set collect every chosen item.
 */
package flipboard.gui.section

import android.view.View
import flipboard.activities.BaseActivity
import res.R
import app.ext.getColorCompat
import app.ext.getThemeAttrData
import util.ActionItemViewHolder

private class ActionItemSelectionHandler(
    val activity: BaseActivity,
    val selectedItems: MutableSet<ItemMenuHelper.ActionItem>,
    val item: ItemMenuHelper.ActionItem,
) : (ActionItemViewHolder) -> Unit {

    override fun invoke(actionItemViewHolder: ActionItemViewHolder) = toggleSelection(actionItemViewHolder)

    fun toggleSelection(actionItemViewHolder: ActionItemViewHolder) {
        // The indicator's selected flag is the source of truth: it is flipped first and then read
        // back, so the color, the check mark and the set all follow it.
        actionItemViewHolder.selectionIndicator.isSelected = !actionItemViewHolder.selectionIndicator.isSelected
        val isSelected = actionItemViewHolder.selectionIndicator.isSelected
        actionItemViewHolder.titleView.setTextColor(
            when {
                isSelected -> activity.getColorCompat(R.color.selected_text)
                else -> activity.getThemeAttrData(R.attr.textUnselected)
            }
        )
        // INVISIBLE keeps the check mark's space in the layout, so the row does not shift.
        actionItemViewHolder.checkMark.visibility = when {
            isSelected -> View.VISIBLE
            else -> View.INVISIBLE
        }

        when {
            isSelected -> selectedItems.add(item)
            else -> selectedItems.remove(item)
        }
    }
}
