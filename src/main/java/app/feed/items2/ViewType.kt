package app.feed.items2

/**
 * The card layouts of the section feed; the adapter picks a view holder by this type.
 */
enum class ViewType {
    ITEM_INTRO,
    ITEM_STATUS_SECTION,
    ITEM_STATUS_SMALL,
    ITEM_STATUS_MEDIUM,
    ITEM_STATUS_COMPOSE,
    ITEM_POST_SMALL,
    ITEM_POST_MEDIUM,
    ITEM_POST_LARGE,
    ITEM_POST_FULL_PAGE,
    FEED_HEADER_PACKAGE_CONDENSED,
    GROUP_HEADER,
    SECTION_ITEM,
    SECTION_ITEM_HIGHLIGHTED,
    RECOMMENDED_SECTIONS,
    SECTION_COVER,
    SECTION_HEADER,
    SECTION_TITLE_HEADER,
    ITEM_IMAGE,
    ITEM_PROFILE_FEED,
    END_OF_FEED,
    AD,
}
