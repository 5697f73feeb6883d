package extensions

import app.rx.EventBus
import flipboard.model.Ad

/**
 * App-wide bus for ad events. Feeds listen to it to keep their ad slots in step with each other.
 */
object AdEventBus {
    sealed class AdEvent {
        /** An ad was placed into a feed. */
        class Placed(val ad: Ad, val sectionId: String?) : AdEvent()
    }

    private val bus = EventBus<AdEvent>()

    fun post(event: AdEvent) = bus.post(event)

    fun events() = bus.events()
}
