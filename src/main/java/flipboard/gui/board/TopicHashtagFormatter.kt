/*
 * Renders a topic as its title prefixed with a hash sign, passed through formatText.
 */
package flipboard.gui.board

import flipboard.model.TopicInfo
import text.formatText

internal object TopicHashtagFormatter : (TopicInfo) -> CharSequence {
    override fun invoke(it: TopicInfo): CharSequence {
        return formatText("#" + it.title)
    }
}
