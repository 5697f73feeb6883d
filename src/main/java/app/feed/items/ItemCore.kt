/*
 * Shared data that each item class here passes to BaseItem: an id, optional position, a payload of
 * type T, an origin status item, text, size kind and flags.
 */
package app.feed.items

import app.feed.items.BaseItem.ItemSize
import com.flipboard.data.models.ValidSectionLink

class ItemCore<T>(
    val id: String,
    val position: Int?,
    val payload: T?,
    val origin: StatusItem<T>?,
    private val sticky: Boolean,
    val title: String?,
    val timestamp: Long?,
    val contentQuality: String,
    val kind: ItemSize?,
    val summary: String?,
    val sectionLink: ValidSectionLink?,
    val premium: Boolean
)
