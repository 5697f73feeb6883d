package flipboard.gui.section

import flipboard.model.FeedItem

object StoryboardUtils {
    /**
     * Ties each page of a storyboard to it, so a page's usage values fall back to the
     * storyboard's before any view has shown it.
     */
    @JvmStatic
    fun prepare(storyboard: FeedItem) {
        storyboard.items?.forEach { it.parentGroup = storyboard }
    }
}
