/*
 * Renders a topic as its raw remote id, with no formatting applied.
 */
package flipboard.gui.board

import flipboard.model.TopicInfo

internal object TopicRemoteIdFormatter : (TopicInfo) -> CharSequence {
    override fun invoke(it: TopicInfo): CharSequence {
        return it.remoteid
    }
}
