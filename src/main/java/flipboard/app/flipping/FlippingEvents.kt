package flipboard.app.flipping

import app.rx.EventBus
import io.reactivex.rxjava3.core.Observable

/** The page flips of the app's flipping views, for views that pause their own motion meanwhile. */
object FlippingEvents {
    enum class Message { FLIP_STARTED }

    class Event(val message: Message)

    private val bus = EventBus<Event>()

    fun events(): Observable<Event> = bus.events()
}
