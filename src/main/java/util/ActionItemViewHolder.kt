package util

import android.view.View
import android.widget.TextView

/**
 * One row of a selectable action list: the indicator whose selected state is the row's, the
 * title, and the check mark shown while selected.
 */
class ActionItemViewHolder(
    val itemView: View,
    val selectionIndicator: View,
    val titleView: TextView,
    val checkMark: View,
)
