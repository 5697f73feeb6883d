package flip.compose.ui

import app.feed.items.Mention
import kotlin.jvm.internal.Lambda

/** Maps a mention to its username. */
internal object ItemIdExtractor : Lambda<Any>(1), Function1<Mention, Any> {
    /**
     * Mentions that share a username produce equal results.
     */
    override fun invoke(mention: Mention): Any {
        return mention.username
    }
}
