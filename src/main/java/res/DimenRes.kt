/*
 * Holds the R.dimen ids as JVM fields of one object, so Kotlin and Java read the same constants.
 * The values are resource ids, not sizes; Resources must still turn them into pixels. Several
 * field names differ in case or wording from the ids they hold.
 */
package res

/**
 * Dimension resource ids, by the names the code uses.
 * Java callers read the same fields as statics.
 */
object DimenRes {
    @JvmField val COMPOUND_DRAWABLE_PADDING = R.dimen.compound_drawable_padding
    @JvmField val ICON_SIZE_REGULAR = R.dimen.icon_size_regular
    @JvmField val ICON_SIZE_SMALL = R.dimen.icon_size_small
    @JvmField val STROKE_WIDTH = R.dimen.stroke_width
    @JvmField val TEXT_SIZE_REGULAR = R.dimen.text_size_regular
    @JvmField val TEXT_SIZE_SMALL = R.dimen.text_size_small
    /**
     * The two column widths point at ids prefixed toc_, a prefix their field names leave out.
     */
    @JvmField val columnWidth = R.dimen.toc_column_width
    @JvmField val tabletColumnWidth = R.dimen.toc_tablet_column_width
    @JvmField val topic_picker_grid_item_width = R.dimen.topic_picker_grid_item_width
    @JvmField val topic_picker_header_padding_top = R.dimen.topic_picker_header_padding_top
    @JvmField val topic_picker_header_padding_top_first = R.dimen.topic_picker_header_padding_top_first
    @JvmField val topic_picker_header_padding_top_grid = R.dimen.topic_picker_header_padding_top_grid
    @JvmField val topic_picker_header_padding_top_grid_first = R.dimen.topic_picker_header_padding_top_grid_first
}
