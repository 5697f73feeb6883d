package res

/**
 * Layout resource ids, by the names the code uses.
 * Java callers read the same fields as statics.
 */
object LayoutRes {
    @JvmField val topic_picker_header_row = R.layout.topic_picker_header_row
    @JvmField val topic_picker_magazine_tile = R.layout.topic_picker_magazine_tile
    @JvmField val topic_picker_more_toggle_row = R.layout.topic_picker_more_toggle_row
    @JvmField val groupJoinButton = R.layout.group_join_button
    @JvmField val package_item_status_medium = R.layout.package_item_status_medium
    @JvmField val package_item_status_section = R.layout.package_item_status_section
    @JvmField val package_item_status_small = R.layout.package_item_status_small
}
