package flipboard.gui.section.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** The placeholder shown in place of an item the user flagged, inflated from [layoutId]. */
class FlaggedItemViewHolder(context: Context, parent: ViewGroup, layoutId: Int) {
    val view: View = LayoutInflater.from(context).inflate(layoutId, parent, false)
}
