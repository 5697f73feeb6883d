/*
 * Accepts any Mention, including repeated ones, and does nothing with it.
 */
package flip.compose.ui

import app.feed.items.Mention

internal object EmptyConsumer : Function1<Mention, Unit> {

    override fun invoke(it: Mention) {}
}
