package app.feed.items

import com.flipboard.data.models.ValidSectionLink

/**
 * An item within a stream.
 */
open class BaseItem<T>(
    /**
     * The type of this item.
     */
    val type: String,

    open val core: ItemCore<T>
) {
    /**
     * The status item that is the origin of this item, if applicable.
     */
    open val status: StatusItem<T>? get() = core.origin

    /**
     * A URL associated with this item, if applicable.
     */
    open val url: String? get() = null

    /**
     * The timestamp at which this item was created.
     */
    open val timestamp: Long? get() = core.timestamp

    /**
     * The size of this item.
     */
    open val size: ItemSize get() = core.kind ?: ItemSize.Undefined

    /**
     * Whether this item has been read.
     */
    open val isRead: Boolean get() = core.premium

    /**
     * layout reads core.id. Every getter reads core on each access, so a subclass overriding core,
     * as SectionCoverItem does, changes all of them.
     */
    open val layout: String get() = core.id

    /**
     * The payload of the item, which can be any type at all.
     */
    @Suppress("UNCHECKED_CAST")
    open val payload: T get() = core.payload as T

    /**
     * The section link to the section to which this item belongs, if one exists.
     */
    open val sectionLink: ValidSectionLink? get() = core.sectionLink

    /**
     * The position of this item in its stream.
     */
    open val position: Int? get() = core.position

    /**
     * A URL for the thumbnail of item, if applicable.
     */
    open val thumbnailUrl: String? get() = core.title

    /**
     * A URL for the cover of this item, if applicable.
     */
    open val coverUrl: String? get() = core.summary

    /**
     * The size of an [BaseItem].
     */
    enum class ItemSize {
        Small, Medium, Large, FullPage, Undefined;
    }

    /**
     * Empty, but lets extension functions be declared on BaseItem.Companion.
     */
    companion object
}
