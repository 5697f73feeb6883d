package app.feed.items2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import flipboard.service.Section

/**
 * A view holder of the section feed; it shows one card of the section.
 */
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(packageItem: ItemLayoutConfig, section: Section)
}
