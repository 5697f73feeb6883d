package app.feed

import flipboard.service.Section

object SectionUtils {
    private const val COVER_STORIES_ID = "auth/flipboard/coverstories"

    /** Sections the app itself makes (cover stories and synthetic feeds) rather than ones the user picked. */
    fun isSystemSection(section: Section): Boolean =
        section.isSynthetic() || section.hasRemoteId(COVER_STORIES_ID)
}
