/*
 * Holds R.id view ids as JVM fields of one object, so Kotlin and Java code can find the same views
 * with findViewById. Each field keeps the exact name of its id. The ids fall into groups by
 * prefix: header and magazine tile views, topic tags, next-item and playback controls, and the
 * parts of a package item status row. Each value is an id, not a view, and only matches within a
 * layout that declares it.
 */
package res

/**
 * View ids, by the names the code uses.
 * Java callers read the same fields as statics.
 */
object IdRes {
    /**
     * Ids for a header row and the parts of a magazine tile: byline, checkbox, follower count,
     * thumbnail and title.
     */
    @JvmField val header_row_text = R.id.header_row_text
    @JvmField val magazine_tile_byline = R.id.magazine_tile_byline
    @JvmField val magazine_tile_checkbox = R.id.magazine_tile_checkbox
    @JvmField val magazine_tile_followers = R.id.magazine_tile_followers
    @JvmField val magazine_tile_thumbnail = R.id.magazine_tile_thumbnail
    @JvmField val magazine_tile_title = R.id.magazine_tile_title
    @JvmField val more_toggle_text = R.id.more_toggle_text
    @JvmField val topic_tag_1 = R.id.topic_tag_1
    @JvmField val topic_tag_2 = R.id.topic_tag_2
    @JvmField val topic_tag_3 = R.id.topic_tag_3
    @JvmField val topic_tag_4 = R.id.topic_tag_4
    /**
     * Ids for the automatic next-item panel and its countdown, plus the manual next and previous
     * controls with the play and full-screen buttons.
     */
    @JvmField val auto_next_button = R.id.auto_next_button
    @JvmField val auto_next_cancel_button = R.id.auto_next_cancel_button
    @JvmField val auto_next_countdown = R.id.auto_next_countdown
    @JvmField val auto_next_duration = R.id.auto_next_duration
    @JvmField val auto_next_group = R.id.auto_next_group
    @JvmField val auto_next_image = R.id.auto_next_image
    @JvmField val auto_next_publisher = R.id.auto_next_publisher
    @JvmField val auto_next_title = R.id.auto_next_title
    @JvmField val fullscreen_button = R.id.fullscreen_button
    @JvmField val manual_next_group = R.id.manual_next_group
    @JvmField val next_button = R.id.next_button
    @JvmField val play_button = R.id.play_button
    @JvmField val previous_button = R.id.previous_button
    /**
     * Ids for the parts of a package item status row: the embedded card with its image, publisher
     * and title, and the media, number and text views.
     */
    @JvmField val package_item_status_embedded_container = R.id.package_item_status_embedded_container
    @JvmField val package_item_status_embedded_image = R.id.package_item_status_embedded_image
    @JvmField val package_item_status_embedded_image_container = R.id.package_item_status_embedded_image_container
    @JvmField val package_item_status_embedded_publisher_name = R.id.package_item_status_embedded_publisher_name
    @JvmField val package_item_status_embedded_title = R.id.package_item_status_embedded_title
    @JvmField val package_item_status_media = R.id.package_item_status_media
    @JvmField val package_item_status_number = R.id.package_item_status_number
    @JvmField val package_item_status_text = R.id.package_item_status_text
    @JvmField val package_item_status_text_container = R.id.package_item_status_text_container
}
