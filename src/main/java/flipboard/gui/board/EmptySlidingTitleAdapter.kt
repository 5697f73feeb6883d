/*
 * Adapter for SlidingTitleLayout that reports zero items and gives empty, null or false answers
 * for any index.
 */
package flipboard.gui.board

import flipboard.model.Image

internal class EmptySlidingTitleAdapter : SlidingTitleLayout.Adapter {
    override fun getCount(): Int = 0

    override fun getTitle(i: Int): String = ""

    override fun getSmallImage(i: Int): Image? = null

    override fun getLargeImage(i: Int): Image? = null

    override fun isPinned(i: Int): Boolean = false

    override fun isLoading(i: Int): Boolean = false
}
